/*
 * Robolectric tests of ads, billing, reminder dialogs and analytics, driven through the real
 * screens: home, a level's lesson list and the lesson screen. installStore binds the Store stub as
 * the billing service; without it no service binds and the app stays not ad-free. The answer
 * helper seeds a preference countdown at 1, opens a lesson, checks that the dialog shows and that
 * the countdown has restarted at 80, then presses one button.
 */
package com.ralvivex.listening;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ads.interstitial.InterstitialManager;
import app.common.base.billing.AdStatus;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvivex.listening.activity.Lesson1Activity;
import com.ralvivex.listening.activity.LessonsListActivity;
import com.ralvivex.listening.activity.MainActivity;
import com.ralvivex.listening.activity.PurchaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsBillingTest extends AppTestBase {
    private static final String MARKET = "market://details?id=com.ralvivex.listening";
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.ralvivex.listening";
    private LessonsListActivity list;

    /** The store: owns remove_ads and hands out a buy intent. */
    static class Store extends IInAppBillingService.Stub {
        PendingIntent buy;

        /**
         * Always answers code 0 with remove_ads owned, so once the stub is bound the inventory
         * makes the app ad-free.
         */
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("remove_ads")));
            return b;
        }

        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // buy is set by installStore, so purchase receives a real intent sender to start.
            b.putParcelable("BUY_INTENT", buy);
            return b;
        }
    }

    private Store installStore() {
        Store store = new Store();
        // FLAG_IMMUTABLE because newer Android versions require a mutability flag on every
        // PendingIntent.
        store.buy = PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric then answers a bind of an intent equal to this one by connecting the stub,
        // so action and package must match what the app binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), store);
        return store;
    }

    private MainActivity home() {
        // Started with the launcher intent, as a user would start the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Home, Beginner I, then a tap on the row: the intent the list sends. */
    private Intent openFromList(int row) {
        home().findViewById(R.id.icll_beginner1).performClick();
        // Built from the intent that home started. The list is kept in a field so later taps and
        // the manager check can reach it.
        list = Robolectric.buildActivity(LessonsListActivity.class, nextStarted()).setup().get();
        return tap(row);
    }

    private Intent tap(int row) {
        list.listView.performItemClick(null, row, row);
        return nextStarted();
    }

    private static Lesson1Activity lesson(Intent intent) {
        Lesson1Activity lesson = Robolectric.buildActivity(Lesson1Activity.class, intent).setup().get();
        // Runs the work the lesson posted to the main looper before the test checks it.
        idle();
        return lesson;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private int count(String key) {
        // -1 marks a key never written.
        return prefs().getInt(key, -1);
    }

    /** Seeds the countdown at 1, loads a lesson, and answers the dialog it shows. */
    private AlertDialog answer(Intent intent, String key, int button, int message) {
        // commit writes synchronously, so the seed is in place before the lesson reads it.
        prefs().edit().putInt(key, 1).commit();
        lesson(intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(80, count(key));
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void lessonWithoutStoreShowsBannerAndStartsPurchaseCountdown() {
        // The first lesson without a store shows and loads the banner, and it starts the purchase
        // countdown at 80.
        Lesson1Activity lesson = lesson(openFromList(0));
        AdView banner = lesson.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoading());
        assertFalse(AdStatus.isAdFree());
        assertEquals(80, count("purchase_countdown"));
    }

    @Test
    public void purchaseDialogComesOn81stLessonScreen() {
        Intent intent = openFromList(0);
        lesson(intent);
        lesson(intent);
        // Each lesson screen takes one off the countdown: the first sets 80 and the 80th reaches
        // 1, so the dialog comes on the 81st, as answer simulates by seeding 1.
        assertEquals(79, count("purchase_countdown"));

        // Positive opens PurchaseActivity and stops the countdown at 0. Neutral restarts it at 80.
        // Negative stops it at 0.
        answer(intent, "purchase_countdown", BUTTON_POSITIVE, R.string.purchase_app_01);
        assertEquals(PurchaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, count("purchase_countdown"));

        answer(intent, "purchase_countdown", BUTTON_NEUTRAL, R.string.purchase_app_01);
        assertEquals(80, count("purchase_countdown"));

        AlertDialog no = answer(intent, "purchase_countdown", BUTTON_NEGATIVE, R.string.purchase_app_01);
        assertEquals(0, count("purchase_countdown"));
        lesson(intent);
        assertEquals(0, count("purchase_countdown"));
        // The same dialog is still the latest, so a countdown stopped at 0 stays stopped and shows
        // nothing more.
        assertSame(no, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownedRemoveAdsHidesBannerAndSkipsInterstitial() {
        // With the stub bound, the lesson sees remove_ads owned. It hides the banner and never
        // writes the purchase countdown.
        installStore();
        Lesson1Activity lesson = lesson(openFromList(0));
        assertEquals(View.GONE, lesson.findViewById(R.id.adView).getVisibility());
        assertTrue(AdStatus.isAdFree());
        assertEquals(-1, count("purchase_countdown"));

        lesson.adController = null; // an interstitial here would fail
        lesson.findViewById(R.id.iv_next_lesson_button).performClick();
        assertSame(lesson.lessons.get(1), lesson.currentLesson);

        // Nulling the list's manager, like adController above, makes any ad attempt fail, so the
        // tap must start the lesson at once, with index 1 as Number.
        list.manager = null;
        Intent next = tap(1);
        assertEquals(Lesson1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Number", -1));
    }

    @Test
    public void purchaseScreenBuysRemoveAds() {
        home().findViewById(R.id.icll_remove_ads).performClick();
        Intent intent = nextStarted();
        PurchaseActivity noStore = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        noStore.findViewById(R.id.btn_purchase).performClick();
        assertEquals(app.getString(R.string.purchase_unavailable), noStore.statusText.getText().toString());

        // Installed only after the first screen was built, so only the second screen binds the
        // stub.
        Store store = installStore();
        PurchaseActivity buy = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        buy.findViewById(R.id.btn_purchase).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(buy).getLastIntentSenderRequest();
        assertEquals(store.buy.getIntentSender(), request.intentSender);
        assertEquals(PurchaseActivity.REQUEST_PURCHASE, request.requestCode);
        // Starting the buy flow alone leaves the flag false; only a successful result re-reads the
        // inventory.
        assertFalse(AdStatus.isAdFree());

        Intent done = new Intent().putExtra("RESPONSE_CODE", 0);
        // RESULT_CANCELED is ignored even with code 0. RESULT_OK then makes the query find
        // remove_ads owned and shows the thanks text.
        buy.onActivityResult(PurchaseActivity.REQUEST_PURCHASE, Activity.RESULT_CANCELED, done);
        assertFalse(AdStatus.isAdFree());
        buy.onActivityResult(PurchaseActivity.REQUEST_PURCHASE, Activity.RESULT_OK, done);
        assertTrue(AdStatus.isAdFree());
        assertEquals(app.getString(R.string.purchase_thanks), buy.statusText.getText().toString());
    }

    @Test
    public void interstitialRunsCallbackAtOnceAndRequestsAgainAfterTwoMinutes() {
        InterstitialManager ads = lesson(openFromList(0)).adController;
        long loaded = ads.lastLoadTime;
        assertTrue(loaded > 0);
        boolean[] ran = {false};

        // The test fixes the interstitial timing: with the last load 100 000 ms ago, showAd runs
        // the callback at once and keeps lastLoadTime. With it 130 000 ms ago, it loads again and
        // updates the time, so the two-minute bound lies between them.
        ads.lastLoadTime = loaded - 100_000;
        ads.showAd(() -> ran[0] = true);
        assertTrue(ran[0]);
        assertEquals(loaded - 100_000, ads.lastLoadTime);

        ads.lastLoadTime = loaded - 130_000;
        // A null callback must also be accepted.
        ads.showAd(null);
        assertTrue(ads.lastLoadTime >= loaded);
    }

    @Test
    public void lessonLoadsCountDownRateReminder() {
        Lesson1Activity lesson = lesson(openFromList(0));
        // The rate countdown starts at 60, and moving to the next lesson takes one off.
        assertEquals(60, count("rate_countdown"));
        lesson.findViewById(R.id.iv_next_lesson_button).performClick();
        assertSame(lesson.lessons.get(1), lesson.currentLesson);
        assertEquals(59, count("rate_countdown"));
    }

    @Test
    public void rateDialogOpensStoreOrWaitsOrStops() {
        Intent intent = openFromList(0);
        answer(intent, "rate_countdown", BUTTON_POSITIVE, R.string.rate_app_01);
        // Without activity checks, the app's first choice, the market URI, is started as it is.
        assertEquals(Uri.parse(MARKET), nextStarted().getData());
        assertEquals(0, count("rate_countdown"));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        // With checking on, only intents that resolve can start. The market URI now fails, and the
        // app falls back to the web page that the browser entry resolves.
        shadowOf(app).checkActivities(true);
        answer(intent, "rate_countdown", BUTTON_POSITIVE, R.string.rate_app_01);
        assertEquals(Uri.parse(WEB), nextStarted().getData());
        // Turned off again so the later starts in this test are not checked.
        shadowOf(app).checkActivities(false);

        answer(intent, "rate_countdown", BUTTON_NEUTRAL, R.string.rate_app_01);
        assertEquals(80, count("rate_countdown"));

        AlertDialog no = answer(intent, "rate_countdown", BUTTON_NEGATIVE, R.string.rate_app_01);
        assertEquals(0, count("rate_countdown"));
        lesson(intent);
        assertEquals(0, count("rate_countdown"));
        // As for the purchase dialog, negative stops the countdown at 0 and no later dialog
        // appears.
        assertSame(no, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lessonScreenLogsThroughFirebaseAnalytics() {
        Intent intent = openFromList(0);
        // Cleared so the lesson screen must create the analytics field itself, and it must be the
        // library's shared instance.
        app.mFirebaseAnalytics = null;
        lesson(intent);
        assertNotNull(app.mFirebaseAnalytics);
        assertSame(FirebaseAnalytics.getInstance(app), app.mFirebaseAnalytics);

        // Firebase refuses an event name with a space: a tap's action event must get through.
        home().findViewById(R.id.rb_menu_page).performClick();
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("Invalid public event name"));
    }
}
