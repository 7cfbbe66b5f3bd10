/* Replacement for the local-notification Cordova plugin's options (the served versions lack this API): a notification's JSON and the context that schedules it. */
package de.appplant.cordova.plugin.localnotification;

import android.content.Context;

import org.json.JSONObject;

public class Options {

	final Context context;
	JSONObject options = new JSONObject();

	public Options(Context context) {
		this.context = context;
	}

	public void setJSONObject(JSONObject options) {
		this.options = options;
	}
}
