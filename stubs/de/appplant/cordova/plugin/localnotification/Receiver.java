/* Part of the local-notification replacement: when a scheduled notification is due, shows its title and message. */
package de.appplant.cordova.plugin.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends BroadcastReceiver {

	static final String OPTIONS = "options";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject options = new JSONObject(intent.getStringExtra(OPTIONS));
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setContentTitle(options.optString("title"))
					.setContentText(options.optString("message"))
					.build();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(options.optString("id"), 0, notification);
		} catch (JSONException e) {
			Log.e("LocalNotification", e.getMessage());
		}
	}
}
