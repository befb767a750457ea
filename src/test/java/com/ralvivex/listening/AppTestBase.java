package com.ralvivex.listening;

import android.content.Intent;
import android.os.Looper;

import app.common.base.billing.AdStatus;
import app.download.DatabaseHelper;
import ui.download.DownloadStatusDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new Application for each test in one JVM, so the app's statics are reset
 * here; MediaPlayer is told every file is a one-second sound, as a device would play it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public EngListeningApp app;

    @Before
    public void setUpApp() {
        DatabaseHelper.instance = null;
        DownloadStatusDialog.current = null;
        AdStatus.adFree = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = (EngListeningApp) RuntimeEnvironment.getApplication();
    }

    /** The activity that the app itself started last, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
