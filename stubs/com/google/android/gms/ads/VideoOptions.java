// Stand-in for the Google Mobile Ads SDK (an ad service not served whole on Maven Central): answers "no fill" unless a test queues an ad.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
