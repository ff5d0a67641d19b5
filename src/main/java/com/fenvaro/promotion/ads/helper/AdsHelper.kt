/*
 * Process-wide entry point for ads. Native ads go through a NativeAdLoader into a given container,
 * while interstitials are loaded and shown directly through the Mobile Ads SDK. Both take their
 * unit ids from the admob_ad_units string array: native uses index 0 and interstitial uses index
 * 1.
 */
package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.ViewGroup
import com.fenvaro.promotion.ads.admob.R
import com.fenvaro.promotion.ads.admob.nativead.NativeAdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdsHelper private constructor(private val app: Application) {
    /** No billing exists, so ads stay on unless a test sets this. */
    var isAdsRemoved = false
    private val nativeLoader = NativeAdLoader()

    fun loadNativeAd(activity: Activity, container: ViewGroup) {
        nativeLoader.preloadAd.add(container)
        // Fixed request: one ad, scenario main, any media aspect ratio, placement 0 and no
        // callback. Failures are only logged.
        nativeLoader.loadAd(
            activity, container, nativeLoader.resolveAdUnitId(app, R.array.admob_ad_units, 0), 1, "main",
            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY, 0, null
        ) { error, count -> Log.w(TAG, "native ad failed ($count): $error") }
    }

    @JvmOverloads
    fun showInterstitialAd(activity: Activity, onClosed: Runnable? = null) {
        val unitId = nativeLoader.resolveAdUnitId(app, R.array.admob_ad_units, 1)
        // Loads a fresh ad on every call, since nothing is cached. onClosed runs when the shown ad
        // is dismissed or when loading fails, so the caller can continue either way.
        InterstitialAd.load(activity, unitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        onClosed?.run()
                    }
                }
                ad.show(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.w(TAG, "interstitial failed: $error")
                onClosed?.run()
            }
        })
    }

    companion object {
        private const val TAG = "AdsHelper"
        private var instance: AdsHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(app: Application): AdsHelper = instance ?: AdsHelper(app).also { instance = it }
    }
}
