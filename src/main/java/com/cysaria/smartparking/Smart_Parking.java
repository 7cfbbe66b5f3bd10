/*
 * Main hybrid-app activity. On creation it reads the server settings from bundled properties into
 * the static uri. Once framework initialisation completes, it loads the main web page.
 */
package com.cysaria.smartparking;

import android.os.Bundle;

import com.worklight.androidgap.WLDroidGap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Smart_Parking extends WLDroidGap {

	/**
	 * Stays null until initUrl has read the properties. A read failure is silently ignored and
	 * leaves it null.
	 */
	public static String uri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the application context and assets are available when the
		// properties file is opened.
		initUrl();
	}

	@Override
	public void onWLInitCompleted(Bundle savedInstanceState) {
		super.loadUrl(getWebMainFilePath());
	}

	private void initUrl() {
		try {
			InputStream is = getApplicationContext().getAssets().open("wlclient.properties");
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			String wlServerProtocol = prop.getProperty("wlServerProtocol");
			String wlServerHost = prop.getProperty("wlServerHost");
			String wlServerContext = prop.getProperty("wlServerContext");
			uri = wlServerProtocol + "://" + wlServerHost + wlServerContext + "invoke?";
		} catch (IOException e) {
		}

	}

}
