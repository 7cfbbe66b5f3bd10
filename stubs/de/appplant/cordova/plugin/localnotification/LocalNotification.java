/*
 * Replacement for the local-notification Cordova plugin (the served versions lack this API): schedules with
 * AlarmManager a notification at the options' "date" (seconds since the epoch), keyed by its "id", so that
 * adding the same id again replaces it. Receiver shows it when it is due.
 */
package de.appplant.cordova.plugin.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LocalNotification {

	/** fireEvent would tell the plugin's web side, which this app has not. */
	public static void add(Options options, boolean fireEvent) {
		Intent intent = new Intent(options.context, Receiver.class)
				.setData(Uri.fromParts("localnotification", options.options.optString("id"), null))
				.putExtra(Receiver.OPTIONS, options.options.toString());
		PendingIntent alarm = PendingIntent.getBroadcast(options.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) options.context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, options.options.optLong("date") * 1000, alarm);
	}
}
