/*
 * Adapts a Google Mobile Ads NativeAd to AdHolder: getAd returns it untyped and destroy is
 * forwarded to it.
 */
package com.fenvaro.promotion.ads.admob.holder

import ads.library.core.api.holder.AdHolder
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdWrapper(private val nativeAd: NativeAd) : AdHolder {
    override fun getAd(): Any? = nativeAd

    override fun destroy() = nativeAd.destroy()
}
