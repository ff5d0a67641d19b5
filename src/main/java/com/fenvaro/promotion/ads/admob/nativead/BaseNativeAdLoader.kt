/*
 * Loads AdMob native ads for a given container and renders each one into a NativeAdView built from
 * a layout that a subclass supplies. loadAd sets up the options and a non-personalized request.
 * When an ad arrives, the forNativeAd block checks the container against adContainer and preloadAd
 * to decide whether to bind the ad or destroy it. bindNativeAd builds the view through
 * createNativeAdView, fills it through populateAdView, then attaches it and reports it to the
 * callback. release removes a container from both collections and destroys the ad it held.
 */
package com.fenvaro.promotion.ads.admob.nativead

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import ads.library.core.api.callback.AdCallback
import ads.library.core.api.holder.AdHolder
import ads.library.core.api.loader.AdLoaderBase
import com.fenvaro.promotion.ads.admob.R
import com.fenvaro.promotion.ads.admob.holder.NativeAdWrapper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * 基础原生广告加载器
 */
internal abstract class BaseNativeAdLoader : AdLoaderBase() {

    override fun preload(
        context: Context,
        requestAdsCount: Int,
        mediaAspectRatio: Int,
        scenario: String,
        placement: Int,
        callback: AdCallback?
    ) {
    }

    /**
     * Builds a new AdLoader on every call. Load failures go to failedBlock with the error text and
     * requestAdsCount, impressions go to the callback, and each loaded ad goes through the
     * container checks below.
     */
    override fun loadAd(
        context: Context,
        viewGroup: ViewGroup?,
        adUnitId: String,
        requestAdsCount: Int,
        scenario: String,
        mediaAspectRatio: Int,
        adPlacement: Int,
        callback: AdCallback?,
        failedBlock: (String, Int) -> Unit
    ) {
        val videoOptions: VideoOptions =
            VideoOptions.Builder().build()
        // mediaAspectRatio is handed to the SDK as given, and the AdChoices corner comes from
        // getAdChoicesPlacement so that subclasses can move it.
        val adOptions: NativeAdOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(mediaAspectRatio)
            .setAdChoicesPlacement(getAdChoicesPlacement())
            .setVideoOptions(videoOptions)
            .build()
        val adLoader: AdLoader = AdLoader.Builder(context, adUnitId).apply {
            withNativeAdOptions(adOptions)
            withAdListener(AdLoadListener(callback, failedBlock, requestAdsCount))
            // With a null viewGroup the loaded ad is destroyed, as there is nowhere to bind it.
            forNativeAd { nativeAd: NativeAd ->
                if (viewGroup != null) {
                    // A container that already holds an ad gets the new ad swapped in. The map
                    // entry is replaced before the old ad is destroyed, so adContainer never keeps
                    // a destroyed holder.
                    if (adContainer.containsKey(viewGroup)) {
                        val oldAd = adContainer[viewGroup]
                        preloadAd.remove(viewGroup)
                        NativeAdWrapper(nativeAd).also { holder ->
                            adContainer[viewGroup] = holder
                            // destroy is skipped when the SDK hands back the same object, so the
                            // ad just wrapped in the new holder stays usable.
                            if (oldAd != null && oldAd.getAd() != nativeAd) {
                                oldAd.destroy()
                            }
                            bindNativeAd(viewGroup, nativeAd, holder, adPlacement, callback)
                        }
                    } else if (!preloadAd.contains(viewGroup)) {
                        // A container found in neither collection has been released or was never
                        // registered, so the ad is destroyed instead of bound.
                        nativeAd.destroy()
                    } else {
                        // A container that is only waiting in preloadAd moves from preloadAd into
                        // adContainer and is bound for the first time.
                        preloadAd.remove(viewGroup)
                        NativeAdWrapper(nativeAd).also {
                            adContainer[viewGroup] = it
                            bindNativeAd(viewGroup, nativeAd, it, adPlacement, callback)
                        }
                    }
                } else {
                    nativeAd.destroy()
                }
            }
        }.build()

        // Request non-personalized ads
        val adRequest: AdRequest = AdRequest.Builder().apply {
            val extras = Bundle().apply {
                // The npa extra set to 1 in the AdMobAdapter bundle is the AdMob flag that
                // requests non-personalized ads.
                putString("npa", "1")
            }
            addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }.build()
        adLoader.loadAd(adRequest)
    }

    /**
     * Falls back to an aspect ratio of 1.0 when the ad has no media content, so getLayoutId always
     * receives a number.
     */
    private fun bindNativeAd(
        viewGroup: ViewGroup,
        nativeAd: NativeAd,
        nativeAdHolder: AdHolder,
        adPlacement: Int,
        callback: AdCallback?
    ) {
        // Get media aspect ratio
        val aspectRatio = nativeAd.mediaContent?.aspectRatio ?: 1.0f
        val adView =
            createNativeAdView(viewGroup.context, adPlacement, aspectRatio, callback)

        populateAdView(nativeAd, adView)
        // With a callback, the container's children are replaced only when isReplaceContainerView
        // returns true, and onAdLoaded gets the wrapper either way. Without a callback, the view
        // is always attached.
        callback?.apply {
            if (isReplaceContainerView()) {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
            }
            onAdLoaded(nativeAdHolder)
        } ?: run {
            viewGroup.removeAllViews()
            viewGroup.addView(adView)
        }
    }

    /**
     * The layout is inflated with attachToRoot false and then added by hand, so it becomes a child
     * of the new NativeAdView.
     */
    protected fun createNativeAdView(
        context: Context,
        adPlacement: Int,
        aspectRatio: Float,
        callback: AdCallback?
    ): NativeAdView {
        val adView = NativeAdView(context)
        adView.setBackgroundColor(ContextCompat.getColor(context, R.color.native_ad_background))
        adView.layoutParams = createLayoutParams()
        LayoutInflater.from(context).inflate(getLayoutId(aspectRatio), adView, false)
            .also { adView.addView(it) }
        adView.findViewById<ImageView>(R.id.ad_extra_icon)?.apply {
            // adPlacement doubles as a drawable resource id for the optional extra icon. A value
            // of 0 hides the icon; any other value is loaded with setImageResource, and clicks go
            // to onIconClick.
            if (adPlacement != 0) {
                visibility = View.VISIBLE
                setImageResource(adPlacement)
                setOnClickListener {
                    onViewClick(callback, it)
                }
            } else {
                visibility = View.GONE
            }
        }

        return adView
    }

    /**
     * An ad unit id can only be resolved through an Application. If applicationContext is not one,
     * resolveAdUnitId is not called.
     */
    protected fun getAdUnitId(context: Context, placementId: Int, position: Int): String {
        return if (context.applicationContext is Application) {
            resolveAdUnitId(context.applicationContext as Application, placementId, position)
        } else {
            ""
        }
    }

    /**
     * Subclasses pick the layout from the media aspect ratio. An id that populateAdView looks up
     * and does not find gives a null view, and its fill step is skipped.
     */
    protected abstract fun getLayoutId(aspectRatio: Float): Int

    /**
     * By default the view fills the parent's width and wraps its height. Subclasses override this
     * to size it differently.
     */
    protected open fun createLayoutParams(): ViewGroup.LayoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    private fun onViewClick(callback: AdCallback?, view: View) {
        callback?.onIconClick()
    }

    /**
     * A fresh MediaView replaces whatever the media container held, so populating the same view
     * again does not stack media views. Each asset view is registered before it is filled. Missing
     * headline, body, icon and rating use GONE, while a missing call to action, advertiser or
     * media use INVISIBLE and keep their space.
     */
    protected fun populateAdView(nativeAd: NativeAd, nativeAdView: NativeAdView) {
        // 获取图片区容器
        val imagePlayContainer = nativeAdView.findViewById<FrameLayout>(R.id.ad_media_container)
        // 动态创建 MediaView
        imagePlayContainer?.let {
            val mediaView = MediaView(nativeAdView.context)
            it.removeAllViews()
            it.addView(
                mediaView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            nativeAdView.mediaView = mediaView
        }

        // Register the asset views.
        nativeAdView.headlineView = nativeAdView.findViewById<TextView>(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById<TextView>(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById<ImageView>(R.id.ad_app_icon)
        nativeAdView.advertiserView = nativeAdView.findViewById<TextView>(R.id.ad_advertiser)
        nativeAdView.starRatingView = nativeAdView.findViewById<RatingBar>(R.id.ad_stars)

        (nativeAdView.headlineView as? TextView)?.apply {
            if (nativeAd.headline != null) {
                visibility = View.VISIBLE
                text = nativeAd.headline
            } else {
                visibility = View.GONE
            }
        }
        // If the layout has no ad_media_container, no MediaView is set and this block is skipped.
        nativeAdView.mediaView?.apply {
            if (nativeAd.mediaContent != null) {
                imagePlayContainer?.visibility = View.VISIBLE
                setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                setMediaContent(nativeAd.mediaContent!!)
            } else {
                imagePlayContainer?.visibility = View.INVISIBLE
            }
        }
        (nativeAdView.bodyView as? TextView)?.apply {
            if (nativeAd.body != null) {
                visibility = View.VISIBLE
                text = nativeAd.body
            } else {
                visibility = View.GONE
            }
        }
        nativeAdView.callToActionView?.apply {
            if (nativeAd.callToAction != null) {
                visibility = View.VISIBLE
                (this as TextView).text = nativeAd.callToAction
            } else {
                visibility = View.INVISIBLE
            }
        }
        (nativeAdView.iconView as? ImageView)?.apply {
            val icon = nativeAd.icon
            val drawable: Drawable? = icon?.drawable
            // An icon whose drawable is null is treated as missing.
            if (icon == null || drawable == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setImageDrawable(drawable)
            }
        }
        nativeAdView.starRatingView?.apply {
            // starRating is a Double in the SDK and is converted to Float for the RatingBar.
            if (nativeAd.starRating != null) {
                visibility = View.VISIBLE
                (this as RatingBar).rating = nativeAd.starRating!!.toFloat()
            } else {
                visibility = View.GONE
            }
        }
        (nativeAdView.advertiserView as? TextView)?.apply {
            if (nativeAd.advertiser != null) {
                visibility = View.VISIBLE
                text = nativeAd.advertiser
            } else {
                visibility = View.INVISIBLE
            }
        }

        // The ad is attached last, after every asset view has been registered and filled.
        nativeAdView.setNativeAd(nativeAd)
    }

    /**
     * Views are reported as not reusable for any holder.
     */
    override fun isReusable(adsHolder: AdHolder, nativeAdView: View): Boolean {
        return false
    }

    /**
     * Removing the container from preloadAd means an ad that is still loading for it gets
     * destroyed on arrival by the check in loadAd. Any ad it held is destroyed, and the container
     * is emptied.
     */
    override fun release(viewGroup: ViewGroup) {
        if (preloadAd.contains(viewGroup)) {
            preloadAd.remove(viewGroup)
        }
        adContainer[viewGroup]?.apply {
            destroy()
            viewGroup.removeAllViews()
            adContainer.remove(viewGroup)
        }
    }

    /**
     * Only failures and impressions are forwarded. requestAdsCount is passed back to failedBlock
     * unchanged.
     */
    private class AdLoadListener(
        private val callback: AdCallback?,
        private val failedBlock: (String, Int) -> Unit,
        private val requestAdsCount: Int
    ) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            failedBlock.invoke(error.toString(), requestAdsCount)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            callback?.onAdImpression()
        }
    }

    /**
     * Subclasses can override this to move the AdChoices badge; the default is the bottom-right
     * corner.
     */
    protected open fun getAdChoicesPlacement(): Int {
        return NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
    }
}
