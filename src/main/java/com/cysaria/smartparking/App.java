/*
 * Keeps the application context in a static field, set in onCreate, so the static helpers can
 * reach assets and the package manager without being passed a context. The helpers build the
 * server invoke URL from bundled properties, check for the wearable companion package and hand out
 * notification ids.
 */
package com.cysaria.smartparking;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class App extends Application {

	/**
	 * Pre-incremented on every call, so the first id returned is 1001 and ids never repeat within
	 * one process.
	 */
	private static int notificationId = 1000;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		App.context = getApplicationContext();
	}

	public static String initUrl() {
		String uri = null;
		try {
			InputStream is = App.context.getAssets().open("wlclient.properties");
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			String wlServerProtocol = prop.getProperty("wlServerProtocol");
			String wlServerHost = prop.getProperty("wlServerHost");
			String wlServerContext = prop.getProperty("wlServerContext");
			uri = wlServerProtocol + "://" + wlServerHost + wlServerContext + "invoke?";
		} catch (IOException e) {
			Log.e("properties load", e.getMessage());
		}
		return uri;
	}

	public static boolean initWear() {
		boolean installed = false;
		try {
			App.context.getPackageManager().getPackageInfo("com.google.android.wearable.app", PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static int getNotificationId() {
		return ++notificationId;
	}

}
