/*
 * Shows a full-screen interstitial ad when one is loaded and at least a minute has passed since
 * the last one was shown, and otherwise runs the caller's callback at once. The constructor
 * creates the ad object and starts the first load. Each show sets a listener that runs the
 * callback and loads a fresh ad when the user closes it. Two timestamps are shared between calls:
 * one limits how often ads appear, and the other limits how often loads are retried.
 */
package ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvivex.listening.R;

public class InterstitialManager {
    public Context context;
    public InterstitialAd interstitial;
    /**
     * Both timestamps are milliseconds since the epoch. A value of 0 means "never", so the first
     * showAd is not held back by the 60-second gap.
     */
    public long lastShownTime = 0;
    public long lastLoadTime = 0;

    public InterstitialManager(Context context) {
        this.context = context;
        createInterstitial();
    }

    public final void createInterstitial() {
        // requestAd uses this field, so the ad object must be assigned before the first request.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        requestAd();
    }

    public void showAd(Runnable callback) {
        long timeNow = System.currentTimeMillis();

        // Check if Interstitial ad is available + last time it was shown
        if (interstitial == null || !interstitial.isLoaded() || timeNow <= lastShownTime + 60 * 1000) {
            // When no ad is shown, the callback runs right away so the caller's flow goes on
            // without waiting.
            if (callback != null) {
                callback.run();
            }

            // If the last ad was loaded a while ago, load a new one
            if (timeNow > lastLoadTime + 2 * 60 * 1000) {
                // A request is retried only after two minutes. For example, with the last load at
                // t=0, no request is made at t=90s, but one is made at t=130s.
                requestAd();
            }

            return;
        } else {
            // The listener is set before show(), so the callback is held back until the ad closes,
            // and the next ad starts loading then.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdClosed() {
                    if (callback != null) {
                        callback.run();
                    }

                    requestAd();
                }
            });
            interstitial.show();

            // The gap is measured from when the ad was shown, not from when it was closed.
            lastShownTime = timeNow;
        }
    }

    public final void requestAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitial.loadAd(request);

        lastLoadTime = System.currentTimeMillis();
    }
}
