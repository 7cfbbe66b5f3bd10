/*
 * Holds the name of the app's cloud-to-device message permission as a constant.
 */
package com.cysaria.smartparking;

public final class Manifest {
	public final static class permission {
		public static final String C2D_MESSAGE = "com.cysaria.smartparking.permission.C2D_MESSAGE";
	}
}
