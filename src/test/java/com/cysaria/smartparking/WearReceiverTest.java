/*
 * Tests the watch-to-phone ticket extension end to end: Start.fromWatch passes hours and a ticket
 * to WearReceiver, which asks the parking server and posts one notification for the outcome.
 * ParkingServer runs in-process on the wlclient.properties address for the grant and refusal cases
 * and is stopped after each test so its port is freed. The other cases run with no server, or with
 * no active network. A granted extension must also schedule a reminder alarm that posts a second
 * notification when fired.
 */
package com.cysaria.smartparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import server.ParkingServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WearReceiverTest {

	/**
	 * The ticket as the watch sends it. The outcome notifications name the plate by plateColor and
	 * VehiclePlateNo (Red 34567), while the reminder uses VehiclePlateColorId (12).
	 */
	static final String TICKET = "{\"VehiclePlateColorId\": 12, \"VehiclePlateSourceId\": 1, \"VehiclePlateNo\": 34567,"
			+ " \"PlateTypeId\": 1, \"ZoneDrp\": \"365C\", \"smartPhoneAppId\": \"app-7\", \"user_msisdn\": 971500000001,"
			+ " \"language\": 1, \"rtaId\": \"rta-9\", \"plateColor\": \"Red\"}";

	private HttpServer server;

	@After
	public void stopServer() {
		// Only the tests that start the server set this field; in the others it stays null.
		if (server != null)
			server.stop(0);
	}

	private static String notified() {
		List<Notification> all = shadowOf(Start.notifications()).getAllNotifications();
		// Each outcome must post exactly one notification, so none or several fail here.
		assertEquals(1, all.size());
		return Start.shown(all.get(0));
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	@Test
	public void grantedExtensionIsNotifiedAndRemindedTenMinutesBeforeExpiry() throws Exception {
		server = ParkingServer.start();
		long before = System.currentTimeMillis();
		Start.fromWatch("2", TICKET);
		assertEquals("Ticket Extended / The parking ticket for plate Red 34567 has been extended for 2 hour.", notified());
		Notification extended = shadowOf(Start.notifications()).getAllNotifications().get(0);
		assertEquals(Smart_Parking.class.getName(), shadowOf(extended.contentIntent).getSavedIntent().getComponent().getClassName());

		ShadowAlarmManager.ScheduledAlarm reminder = alarms().peekNextScheduledAlarm();
		// The reminder is due ten minutes before expiry, so expiry is the trigger plus 600000 ms.
		// The trigger already lies on a whole second, because LocalNotification multiplies its
		// date in seconds by 1000.
		long expiry = reminder.getTriggerAtMs() / 1000 * 1000 + 600000;
		// For a request at time t for 2 hours, expiry is near t + 7200000 and the reminder near t
		// + 6600000. The one second of slack covers the server reading its own clock and the
		// rounding to seconds.
		assertEquals(before + 2 * 3600000 - 600000, reminder.getTriggerAtMs(), 1000);
		alarms().fireAlarm(reminder);
		// Idling the main looper runs what the fired alarm queued there, so the reminder
		// notification exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf(Start.notifications()).getAllNotifications();
		assertEquals(2, all.size());
		// The list order is not fixed, so the reminder is whichever entry is not the extension
		// notification. hh:mm a formats the expiry in the default time zone, for example 03:45 PM.
		assertEquals("Plate no.12 34567 / Expires at " + new SimpleDateFormat("hh:mm a").format(new Date(expiry)),
				Start.shown(all.get(all.get(0) == extended ? 1 : 0)));
	}

	@Test
	public void refusedExtensionIsNotifiedAsAnError() throws Exception {
		server = ParkingServer.start();
		// Nine hours is over the server's four-hour maximum, so it answers DURATION_NOT_ALLOWED
		// and no reminder may be scheduled.
		Start.fromWatch("9", TICKET);
		assertEquals("Error in ticket extension / Sorry we were unable to extend the ticket for plate Red 34567", notified());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void unreachableServerIsNotified() {
		// No server is started in this test, so the request cannot connect.
		Start.fromWatch("2", TICKET);
		assertEquals("Ticket Extension Error / Server Not reachable", notified());
	}

	@Test
	public void noNetworkIsNotifiedWithoutAsking() {
		// With no active network the receiver reports the error without sending any request, so no
		// server is needed.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Start.fromWatch("2", TICKET);
		assertEquals("Error in ticket extension / No internet conectivity on Mobile", notified());
	}
}
