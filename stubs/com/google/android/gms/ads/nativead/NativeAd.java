// Stand-in for the Google Mobile Ads SDK (an ad service not served whole on Maven Central): answers "no fill" unless a test queues an ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;

    public NativeAd(String headline, String body, String callToAction, String advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * The icon, star rating and media content are always null here, whereas a real ad returns them
     * when the ad supplies them.
     */
    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
