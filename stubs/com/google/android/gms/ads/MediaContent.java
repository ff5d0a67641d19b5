// Stand-in for the Google Mobile Ads SDK (an ad service not served whole on Maven Central): answers "no fill" unless a test queues an ad.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
