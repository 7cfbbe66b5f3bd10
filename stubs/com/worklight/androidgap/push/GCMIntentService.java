/* Stand-in for the Worklight container's push (GCM) service, a host program that is not served: a plain service. */
package com.worklight.androidgap.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
