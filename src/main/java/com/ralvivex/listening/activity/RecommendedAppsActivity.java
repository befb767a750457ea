/*
 * Screen that shows an HTML page bundled in assets inside a WebView, with the toolbar that
 * ShareBaseActivity installs.
 */
package com.ralvivex.listening.activity;

import android.os.Bundle;
import android.webkit.WebView;

import app.download.AnalyticsLogger;

import com.ralvivex.listening.R;

/**
 * Shows the recommended apps page from assets.
 */
public class RecommendedAppsActivity extends ShareBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsLogger.logScreenView(getApplication(), "Recommended Apps Screen");
		setContentView(R.layout.activity_recommended_apps);
		WebView wvApps = (WebView) findViewById(R.id.wv_recommended_apps);
		wvApps.loadUrl("file:///android_asset/recommended_apps.html");
	}
}
