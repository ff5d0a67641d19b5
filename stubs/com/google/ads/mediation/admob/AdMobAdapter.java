// Stand-in for the Google Mobile Ads SDK (an ad service not served whole on Maven Central): answers "no fill" unless a test queues an ad.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
