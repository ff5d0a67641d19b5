// Stand-in for the Google Mobile Ads SDK (an ad service not served whole on Maven Central): answers "no fill" unless a test queues an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdLoader {
    private static final Queue<NativeAd> ADS = new ConcurrentLinkedQueue<>();
    private final AdListener adListener;
    private final NativeAd.OnNativeAdLoadedListener onLoaded;

    private AdLoader(Builder b) {
        adListener = b.adListener;
        onLoaded = b.onLoaded;
    }

    public static void queue(NativeAd ad) {
        ADS.add(ad);
    }

    /**
     * The real loader fetches an ad over the network. This stub ignores the request, posts to the
     * main looper and hands out the next ad queued with queue, or else a no-fill error.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = onLoaded == null ? null : ADS.poll();
            if (ad != null) {
                onLoaded.onNativeAdLoaded(ad);
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    public static class Builder {
        private AdListener adListener;
        private NativeAd.OnNativeAdLoadedListener onLoaded;

        public Builder(Context context, String adUnitId) {
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onLoaded = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
