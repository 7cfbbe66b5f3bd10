/*
 * Robolectric checks of how the app starts: the launcher activity must be Smart_Parking, load its
 * main web page from the packaged assets and hold the server URL. App.initWear must follow whether
 * the Wear companion package is installed, and both container services must be declared and
 * survive a create, start and destroy.
 */
package com.cysaria.smartparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensTheWebMainFileAndReadsTheServerUrl() throws Exception {
		Activity activity = Start.launch();
		assertTrue(activity instanceof Smart_Parking);
		// This is checked after launch, and it is the invoke endpoint that ParkingServer serves,
		// built from the same wlclient.properties host, port and context.
		assertEquals("http://localhost:10080/SmartParking/apps/services/invoke?", Smart_Parking.uri);
		String page = shadowOf(Start.page(activity)).getLastLoadedUrl();
		assertEquals(((Smart_Parking) activity).getWebMainFilePath(), page);
		// The loaded URL is turned back into an asset path, and open throws if no such file is
		// packaged, which fails the test.
		context.getAssets().open(page.replace("file:///android_asset/", "")).close();
	}

	@Test
	public void initWearTellsWhetherTheCompanionAppIsInstalled() {
		// Robolectric's package manager starts without that package, so the result flips only
		// after the shadow installs it below.
		assertFalse(App.initWear());
		PackageInfo wear = new PackageInfo();
		wear.packageName = "com.google.android.wearable.app";
		shadowOf(context.getPackageManager()).installPackage(wear);
		assertTrue(App.initWear());
	}

	@Test
	public void containerServicesAreDeclaredAndStart() {
		for (Class<? extends android.app.Service> service : java.util.List.of(ForegroundService.class, GCMIntentService.class)) {
			// resolveService gives null unless the manifest declares the service.
			assertNotNull(context.getPackageManager().resolveService(new Intent(context, service), 0));
			Robolectric.buildService(service).create().startCommand(0, 1).destroy();
		}
	}
}
