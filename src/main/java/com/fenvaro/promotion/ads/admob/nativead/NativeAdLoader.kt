/*
 * A native loader that always inflates the single ad_native layout, whatever aspect ratio is asked
 * for.
 */
package com.fenvaro.promotion.ads.admob.nativead

import com.fenvaro.promotion.ads.admob.R

internal class NativeAdLoader : BaseNativeAdLoader() {
    override fun getLayoutId(aspectRatio: Float): Int = R.layout.ad_native
}
