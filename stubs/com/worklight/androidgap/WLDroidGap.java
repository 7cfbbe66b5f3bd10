/*
 * Stand-in for the Worklight hybrid container's activity, a host program that is not served: it starts,
 * hands over to onWLInitCompleted and shows the app's web pages in a WebView.
 */
package com.worklight.androidgap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WLDroidGap extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onWLInitCompleted(savedInstanceState);
	}

	public void onWLInitCompleted(Bundle savedInstanceState) {
	}

	public void loadUrl(String url) {
		WebView view = new WebView(this);
		setContentView(view);
		view.loadUrl(url);
	}

	public String getWebMainFilePath() {
		return "file:///android_asset/www/index.html";
	}
}
