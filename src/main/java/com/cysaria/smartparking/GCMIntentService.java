/*
 * Push-message receiver that inherits all of its handling from the framework's push intent
 * service.
 */
package com.cysaria.smartparking;

public class GCMIntentService extends
		com.worklight.androidgap.push.GCMIntentService {

}
