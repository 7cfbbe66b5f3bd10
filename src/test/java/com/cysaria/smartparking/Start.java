/*
 * Helpers the other Robolectric tests share for driving the app from outside: the launcher
 * activity is found through the manifest and taken through its lifecycle, its WebView is read back
 * from the content view, and a watch request is handed straight to WearReceiver. Posted
 * notifications are read back as title / text strings. The start test strings these together and
 * only prints, asserting nothing.
 */
package com.cysaria.smartparking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.wearable.MessageEvent;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a phone's launcher does, and prints what it shows. With -Dwatch.hours and
 * -Dwatch.ticket (the ticket's JSON) the watch then asks to extend that ticket, as Play services hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The activity is taken from whichever one the manifest marks as launcher, not named here,
		// so the tests follow the manifest.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the web page is already
		// loaded when get() returns.
		return Robolectric.buildActivity(activity, launcher).setup().get();
	}

	static WebView page(Activity activity) {
		// The WebView is expected as the first child of the content frame, which is where
		// setContentView puts it, as WLDroidGap.loadUrl does with a fresh WebView.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void fromWatch(String hours, String ticket) {
		byte[] data = ticket.getBytes(StandardCharsets.UTF_8);
		// The service is created so it has a context, then onMessageReceived is called directly,
		// skipping Play services' delivery: the hours travel as the message path and the ticket
		// JSON as its UTF-8 data, with a fixed request id and node id.
		Robolectric.buildService(WearReceiver.class).create().get().onMessageReceived(new MessageEvent() {
			public int getRequestId() { return 1; }
			public String getPath() { return hours; }
			public byte[] getData() { return data; }
			public String getSourceNodeId() { return "watch"; }
		});
	}

	static NotificationManager notifications() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	static String shown(Notification notification) {
		// Gives "title / text", the form the tests compare against; a missing extra prints as
		// null.
		return notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println(activity.getClass().getSimpleName() + " shows " + shadowOf(page(activity)).getLastLoadedUrl()
				+ "; server " + Smart_Parking.uri);
		// Without -Dwatch.hours only the launch is printed, and watch.ticket is read only in this
		// branch.
		if (System.getProperty("watch.hours") != null) {
			fromWatch(System.getProperty("watch.hours"), System.getProperty("watch.ticket"));
			for (Notification n : shadowOf(notifications()).getAllNotifications())
				System.out.println(shown(n));
		}
	}
}
