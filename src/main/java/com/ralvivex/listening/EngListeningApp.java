package com.ralvivex.listening;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import app.download.DownloadQueue;
import image.resource.ResourceRequestHandler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.integralblue.httpresponsecache.HttpResponseCache;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Publishes instance, appContext and downloadQueue as statics in onCreate, so code without a
 * Context of its own can reach them.
 */
public class EngListeningApp extends Application {
	public static Context appContext;
	public static EngListeningApp instance;
	public static DownloadQueue downloadQueue;
	public FirebaseAnalytics mFirebaseAnalytics = null;

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	/**
	 * Lazily builds the queue from appContext. That field is only set near the end of onCreate, so
	 * call this after startup.
	 */
	public static DownloadQueue getDownloadQueue() {
		if (downloadQueue == null)
			downloadQueue = new DownloadQueue(appContext);
		return downloadQueue;
	}

	/**
	 * Synchronized, so two threads racing on the first call still share one FirebaseAnalytics
	 * instance.
	 */
	public synchronized FirebaseAnalytics getAnalytics() {
		if (mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}
		return mFirebaseAnalytics;
	}

	@Override
	public void onCreate() {
		instance = this;

		File cacheDir = null;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
			cacheDir = this.getExternalCacheDir();

		if (cacheDir == null)
			cacheDir = this.getCacheDir();

		// Uses a "cache" subfolder of the external cache directory. Falls back to internal storage
		// when external returns null.
		cacheDir = new File(cacheDir, "cache");

		boolean useBundledCache = false;
		// At JELLY_BEAN and below the platform cache is not tried, and the bundled one is used.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN){
			useBundledCache = true;
		}
		if (!useBundledCache){
			try {
				// Reflection keeps the class from being linked directly. Any failure sets
				// useBundledCache so the bundled one is tried instead. Both caches are capped at 12 MiB.
				Class.forName("android.net.http.HttpResponseCache")
						.getMethod("install", File.class, long.class)
						.invoke(null, cacheDir, 12L * 1024 * 1024);
			} catch (Throwable e) {
				useBundledCache = true;
			}
		}
		if (useBundledCache){
			// fall back to the bundled response cache when the platform one is unavailable
			try {
				HttpResponseCache.install(cacheDir, 12L * 1024 * 1024);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} 

		super.onCreate();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			//allow networking on the main thread
			try{
				// permitAll lets main-thread network and disk I/O through; penaltyLog only logs. A
				// failure here is ignored.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll()
				.penaltyLog()
				.build());
			}catch(Throwable t){

			}
		}

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}

		//append a custom tag to the OS's default user agent
		String userAgent = System.getProperty("http.agent");
		String APP = "com.ralvivex.listening";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			APP += info.versionName;
		} catch (Throwable t) {
		}
		// Example: "Foo/1 (Linux)" becomes "Foo/1 (Linux; com.ralvivex.listening1.2)". With no
		// system agent it becomes "com.ralvivex.listening1.2 Android". The version is joined
		// with no separator.
		System.setProperty("http.agent", (userAgent != null) ? userAgent + (userAgent.endsWith(")") ? "; " : " (") + APP + ")" : APP + " Android");

		//load AsyncTask class on main thread
		try {
			// Loads AsyncTask on the main thread so its static setup is tied to the main looper.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignored) {
			// ignored
		}

		appContext = this;
		// Replaces any queue that getDownloadQueue created earlier.
		downloadQueue = new DownloadQueue(this);

		// Picasso's singleton outlives an Application that is created again in the same process,
		// where it is kept.
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this)
					.addRequestHandler(new ResourceRequestHandler(this)).build());
		} catch (IllegalStateException e) {
		}
	}
}
