// Stand-in for the Google Mobile Ads SDK (an ad service not served whole on Maven Central): answers "no fill" unless a test queues an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InterstitialAd {
    private static final Queue<InterstitialAd> ADS = new ConcurrentLinkedQueue<>();
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void queue(InterstitialAd ad) {
        ADS.add(ad);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAd ad = ADS.poll();
            if (ad != null) {
                cb.onAdLoaded(ad);
            } else {
                cb.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) {
        callback = cb;
    }

    /**
     * This only sets a flag. Unlike the real ad, no screen opens and the callback never hears of a
     * dismissal.
     */
    public void show(Activity activity) {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
