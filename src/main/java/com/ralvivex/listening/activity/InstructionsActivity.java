/*
 * Shows the bundled FAQ page in a WebView with JavaScript and DOM storage on, and exposes a bridge
 * that lets the page open an email chooser. The layout is re-inflated on every onResume.
 */
package com.ralvivex.listening.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.download.AnalyticsLogger;

import com.ralvivex.listening.R;

public class InstructionsActivity extends ShareBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public final void initViews(){
		AnalyticsLogger.logScreenView(getApplication(), "FAQs Screen");
		setContentView(R.layout.activity_instructions);
		setupWebView();

	}

	public final void setupWebView(){
		WebView wvFaqs = (WebView) findViewById(R.id.wv_faqs);
		final WebSettings webSettings = wvFaqs.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page script reaches the bridge under the name "AndroidFunction".
        wvFaqs.addJavascriptInterface(new JsBridge(this), "AndroidFunction");
        wvFaqs.loadUrl("file:///android_asset/faqs_page.html");
	}
	
	public class JsBridge {
		public JsBridge(Context context){
		}
		
		/**
		 * The annotation is needed for the page to call this method on API 17 and later; it opens
		 * a chooser for a mailto intent whose subject is the app name plus " for Android".
		 */
		@JavascriptInterface
		public void contactUs() {
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "support@mail.example", null));
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					getString(R.string.app_name) + " for Android");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(intent, "Send email..."));
		}
	}
}
