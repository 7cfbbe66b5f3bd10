/*
 * Opens the SMS composer with a parking message built from the intent extras, and closes itself
 * once the composer returns.
 */
package com.cysaria.smartparking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class HelloNative extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String color = getIntent().getStringExtra("colorParam");
		String plateNo = getIntent().getStringExtra("plateNo");
		String zone = getIntent().getStringExtra("zoneParam");
		int duration = getIntent().getIntExtra("duration", 0);
		// The duration may arrive as an int extra or as a string extra. A value of 0, which is
		// also the default when the int extra is absent, triggers the string lookup.
		if (duration == 0) {
			duration = Integer.parseInt(getIntent().getStringExtra("duration"));

		}
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:7275"));
		// The body is the colour and plate joined with no space, then the zone and the duration,
		// with 30 written as 0.5. For example, colour A, plate 123, zone Z and 30 give "A123 Z
		// 0.5".
		sendIntent.putExtra("sms_body", color + plateNo + " " + zone + " " + (duration == 30 ? "0.5" : duration));
		sendIntent.putExtra("exit_on_sent", true);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(sendIntent, 22);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 22 is the request code passed above, so the activity finishes only when the SMS composer
		// it started returns.
		if (requestCode == 22) {
			finish();
		}
	}

}
