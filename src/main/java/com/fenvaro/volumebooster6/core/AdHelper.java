/*
 * Gate in front of AdsHelper. Each call first checks isAdsRemoved, and when ads are off the
 * interstitial path still runs onClosed at once so the caller's flow goes on.
 */
package com.fenvaro.volumebooster6.core;

import android.app.Activity;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdHelper {
    public static void loadNativeAd(Activity activity, NativeAdView adView) {
        AdsHelper ads = AdsHelper.getInstance(activity.getApplication());
        // A null adView skips loading quietly.
        if (adView != null && !ads.isAdsRemoved()) {
            ads.loadNativeAd(activity, adView);
        }
    }

    public static void showInterstitial(Activity activity, Runnable onClosed) {
        AdsHelper ads = AdsHelper.getInstance(activity.getApplication());
        if (!ads.isAdsRemoved()) {
            ads.showInterstitialAd(activity, onClosed);
        } else if (onClosed != null) {
            onClosed.run();
        }
    }
}
