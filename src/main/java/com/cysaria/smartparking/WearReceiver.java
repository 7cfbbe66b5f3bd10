/*
 * Extends a parking ticket when a paired wearable sends a message. The message path is used as the
 * hours value and the payload as JSON plate data. When a network is available, urlConn sends a GET
 * request to the server's purchaseVirtualPermit procedure, parses the reply and posts a success or
 * error notification. On success, scheduleLocalNotification adds a reminder ten minutes before
 * expiry. urlConn stores the payload and reply in shared fields that scheduleLocalNotification
 * later reads, so the scheduling depends on that call order.
 */
package com.cysaria.smartparking;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import de.appplant.cordova.plugin.localnotification.LocalNotification;
import de.appplant.cordova.plugin.localnotification.Options;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WearReceiver extends WearableListenerService {

	/**
	 * obj holds the parsed wearable payload and responseJson the parsed server reply. urlConn sets
	 * both, and scheduleLocalNotification reads them afterwards.
	 */
	JSONObject obj, responseJson;

	@Override 
    public void onMessageReceived(MessageEvent messageEvent) { 
 		String receivedJSON;
    	try {
    		receivedJSON = new String(messageEvent.getData(), "UTF-8");
			// Offline, no request is attempted; the user only gets a notification whose tap opens
			// the main activity.
			if(isNetworkAvailable()) {
				urlConn(messageEvent.getPath(),receivedJSON);
			} else {
				Intent intent = new Intent(this, Smart_Parking.class);
				PendingIntent pendingIntent = 
				        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
						 .setSmallIcon(R.drawable.icon)
						 .setContentTitle("Error in ticket extension")
						 .setContentText("No internet conectivity on Mobile")
						 .setContentIntent(pendingIntent);
				NotificationManagerCompat notificationManager =	NotificationManagerCompat.from(this);
				notificationManager.notify(App.getNotificationId(), notificationBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
			NotificationManagerCompat.from(this).notify(App.getNotificationId(), new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon).setContentTitle("Error in ticket extension")
					.setContentText("The ticket was not extended")
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Smart_Parking.class), PendingIntent.FLAG_UPDATE_CURRENT)).build());
		}
  }  

	/**
	 * hours is the message path from the wearable, and it goes into the parameter array unquoted.
	 * Every obj.get call below throws a JSONException when its key is missing.
	 */
	public void urlConn(String hours, String data) throws Exception {

		obj = new JSONObject(data);
		String colorId = String.valueOf(obj.get("VehiclePlateColorId"));
		String sourceId = String.valueOf(obj.get("VehiclePlateSourceId"));
		String plateNo = String.valueOf(obj.get("VehiclePlateNo"));
		String plateTypeId = String.valueOf(obj.get("PlateTypeId"));
		String zoneDrp = String.valueOf(obj.get("ZoneDrp"));
		String smartPhoneAppId = String.valueOf(obj.get("smartPhoneAppId"));
		String userMsisdn = String.valueOf(obj.get("user_msisdn"));
		String language = String.valueOf(obj.get("language"));
		String rtaId = String.valueOf(obj.get("rtaId"));

		// The base URL already ends in "invoke?", so the adapter name is appended directly as the
		// first query parameter.
		String mainUrl = App.initUrl();

		StringBuilder sbPostData = new StringBuilder(mainUrl);

		sbPostData.append("adapter=parking_VehicleParkingAdapter");
		sbPostData.append("&procedure=purchaseVirtualPermit");

		sbPostData.append("&parameters=");
		// Numeric fields are left bare and the zone, app id and rtaId are quoted. For example,
		// colour 1, source 2, plate 345, type 1, zone Z, hours 2, app a, msisdn 5, language 0 and
		// rtaId r give [1,2,345,1,"Z",2,"a",5,0,"r"], which is then URL-encoded.
		String parameters = "[" + colorId + "," + sourceId + "," + plateNo + "," + plateTypeId + ",\"" + zoneDrp + "\"," + hours + ",\""
				+ smartPhoneAppId + "\"," + userMsisdn + "," + language + ",\"" + rtaId + "\"]";
		sbPostData.append(URLEncoder.encode(parameters, "UTF-8"));
		mainUrl = sbPostData.toString();
		try {

			URL myURL = new URL(mainUrl);
			HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection();
			myURLConnection.setRequestMethod("GET");
			myURLConnection.connect();

			BufferedReader reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));
			StringBuffer resBuffer = new StringBuffer();
			String inputLine;
			// The finally block closes the reader and disconnects even if reading fails partway.
			// readLine drops line breaks, so the reply is joined into a single line.
			try {
				while ((inputLine = reader.readLine()) != null)
					resBuffer.append(inputLine);
			} finally {
				reader.close();
				myURLConnection.disconnect();
			}
			// strip the secure JSON comment wrapper from the server response
			String extensionResponse = resBuffer.toString().replace("*/", "").replace("/*-secure-", "");
			responseJson = new JSONObject(extensionResponse);
			// Both flags are compared as text without regard to case, so a boolean true and the
			// string "true" both pass. If either check fails, no notification is posted.
			if (responseJson.get("isSuccessful").toString().equalsIgnoreCase("true")
					&& responseJson.get("statusCode").toString().equalsIgnoreCase("200")) {

				// Walks Envelope, Body, purchaseVirtualPermitResponse,
				// purchaseVirtualPermitReturn. A missing level throws a JSONException, which
				// reaches the catch in onMessageReceived.
				JSONObject env = responseJson.getJSONObject("Envelope");
				JSONObject body = env.getJSONObject("Body");
				JSONObject result = body.getJSONObject("purchaseVirtualPermitResponse");
				JSONObject values = result.getJSONObject("purchaseVirtualPermitReturn");
				String successValue = values.get("msgRef").toString();
				// Only a msgRef of VIRTUAL_PERMIT counts as a successful extension; any other
				// value produces the error notification.
				if (successValue.equalsIgnoreCase("VIRTUAL_PERMIT")) {
					Intent intent = new Intent(this, Smart_Parking.class);
					PendingIntent pendingIntent = 
					        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
							 .setSmallIcon(R.drawable.icon)
							 .setContentTitle("Ticket Extended")
							 .setContentText("The parking ticket for plate "+obj.get("plateColor")+" "+obj.get("VehiclePlateNo")+" has been extended for "+hours+" hour.")
							 .setContentIntent(pendingIntent);
					NotificationManagerCompat notificationManager =	NotificationManagerCompat.from(this);
					notificationManager.notify(App.getNotificationId(), notificationBuilder.build());
					Log.e("VIRTUAL_PERMIT", "VIRTUAL_PERMIT");
					// Called only here, right after obj and responseJson have been set for this
					// message.
					scheduleLocalNotification();

				} else {
					Log.e("VIRTUAL_PERMITno", "VIRTUAL_PERMITno");
					Intent intent = new Intent(this, Smart_Parking.class);
					PendingIntent pendingIntent = 
					        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
							 .setSmallIcon(R.drawable.icon)
							 .setContentTitle("Error in ticket extension")
							 .setContentText("Sorry we were unable to extend the ticket for plate "+obj.get("plateColor")+" "+obj.get("VehiclePlateNo"))
							 .setContentIntent(pendingIntent);
					NotificationManagerCompat notificationManager =	NotificationManagerCompat.from(this);
					notificationManager.notify(App.getNotificationId(), notificationBuilder.build());
				}

			}
		} catch (IOException e) {
			Intent intent = new Intent(this, Smart_Parking.class);
			PendingIntent pendingIntent = 
			        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
					 .setSmallIcon(R.drawable.icon)
					 .setContentTitle("Ticket Extension Error")
					 .setContentText("Server Not reachable")
					 .setContentIntent(pendingIntent);
			NotificationManagerCompat notificationManager =	NotificationManagerCompat.from(this);
			notificationManager.notify(App.getNotificationId(), notificationBuilder.build());
		}

	}

	/**
	 * Re-walks the same reply path as urlConn. It expects expiryTime as a numeric string of epoch
	 * milliseconds.
	 */
	private void scheduleLocalNotification() {
		try {
			JSONObject env = responseJson.getJSONObject("Envelope");
			JSONObject body = env.getJSONObject("Body");
			JSONObject result = body.getJSONObject("purchaseVirtualPermitResponse");
			JSONObject values = result.getJSONObject("purchaseVirtualPermitReturn");
			long expiryTime = Long.parseLong((String) values.get("expiryTime"));
			// remind ten minutes before the ticket expires
			long nextScheduledTime = expiryTime - 600000;
			Log.e("expiryTime", expiryTime + "");
			Log.e("nextScheduledTime", nextScheduledTime + "");
			Options options = new Options(this);

			// Uses the same keys as the incoming wearable payload, but fills the zone, msisdn,
			// language, app id and expiry from the server reply rather than from obj.
			JSONObject jsonData = new JSONObject();
			jsonData.put("VehiclePlateColorId", obj.get("VehiclePlateColorId"));
			jsonData.put("maxParkingDuration", values.get("maxParkingDuration"));
			jsonData.put("VehiclePlateSourceId", obj.get("VehiclePlateSourceId"));
			jsonData.put("VehiclePlateNo", obj.get("VehiclePlateNo"));
			jsonData.put("PlateTypeId", obj.get("PlateTypeId"));
			jsonData.put("id", values.get("id"));
			jsonData.put("ZoneDrp", values.get("zoneNo"));
			jsonData.put("smartPhoneAppId", values.get("smartPhoneAppId"));
			jsonData.put("user_msisdn", values.get("msisdn"));
			jsonData.put("language", values.get("lang"));
			jsonData.put("rtaId", obj.get("rtaId"));
			jsonData.put("expiryTime", values.get("expiryTime"));
			jsonData.put("plateColor", values.get("plateColor"));

			// Built from the zone and plate fields joined by "#"; for example, zone Z, colour 1,
			// source 2, plate 345 and type 1 give "Z#1#2#345#1".
			String id = values.get("zoneNo") + "#" + obj.get("VehiclePlateColorId") + "#" + obj.get("VehiclePlateSourceId") + "#" + obj.get("VehiclePlateNo") + "#" + obj.get("PlateTypeId");
			Date dateObject = new Date(expiryTime);
			// A 12-hour clock with an AM/PM marker, using the device's default locale and time
			// zone.
			String strDateFormat = "hh:mm a";
			SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);

			JSONObject notif = new JSONObject();
			notif.put("id", id);
			notif.put("message", "Expires at " + sdf.format(dateObject));
			notif.put("title", "Plate no." + values.get("plateColor") + " " + values.get("plateNo"));
			// Converts milliseconds to seconds, so 400,000 ms becomes 400.
			notif.put("date", nextScheduledTime / 1000);
			notif.put("json", jsonData);

			options.setJSONObject(notif);
			LocalNotification.add(options, false);
		} catch (NumberFormatException e) {
			Log.e("NumberFormatException", e.getMessage());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * True only when an active network exists and reports itself connected. A null active network,
	 * meaning none, gives false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
