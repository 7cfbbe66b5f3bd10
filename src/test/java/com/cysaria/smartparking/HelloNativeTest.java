/*
 * Tests HelloNative, which pays for parking by text message: it is built from plate colour,
 * number, zone and duration extras, must start an SMS to 7275 for a result, and must finish once
 * that result comes back.
 */
package com.cysaria.smartparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelloNativeTest {

	private HelloNative pay(Object duration) {
		Intent intent = new Intent().putExtra("colorParam", "A").putExtra("plateNo", "12345").putExtra("zoneParam", "365C");
		// The duration goes in as an int or as a String, so both kinds of extra are exercised.
		if (duration instanceof Integer)
			intent.putExtra("duration", (Integer) duration);
		else
			intent.putExtra("duration", (String) duration);
		return Robolectric.buildActivity(HelloNative.class, intent).create().get();
	}

	@Test
	public void halfAnHourIsTextedAsPointFiveAndClosesWhenTheSmsAppReturns() {
		HelloNative activity = pay(30);
		ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("sms:7275", sms.intent.getDataString());
		// The body is colour and plate joined, then zone, then hours: 30 minutes gives 30 / 60 =
		// 0.5.
		assertEquals("A12345 365C 0.5", sms.intent.getStringExtra("sms_body"));
		assertEquals(22, sms.requestCode);
		shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void durationGivenAsTextIsTextedAsItsNumber() {
		// Unlike the int 30 above, the text "2" is not divided by 60, so the body ends in 2.
		assertEquals("A12345 365C 2", shadowOf(pay("2")).getNextStartedActivityForResult().intent.getStringExtra("sms_body"));
	}
}
