/*
 * Base for ad loaders. Subclasses preload and load ads into view groups, decide whether an ad can
 * be reused, and release ads. Two shared collections track which container holds which ad and
 * which containers asked for an ad. Ad unit ids come from string-array resources.
 */
package ads.library.core.api.loader

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import ads.library.core.api.callback.AdCallback
import ads.library.core.api.holder.AdHolder

abstract class AdLoaderBase {
    val adContainer: MutableMap<ViewGroup, AdHolder> = HashMap()
    val preloadAd: MutableCollection<ViewGroup> = HashSet()

    abstract fun preload(
        context: Context,
        requestAdsCount: Int,
        mediaAspectRatio: Int,
        scenario: String,
        placement: Int,
        callback: AdCallback?
    )

    abstract fun loadAd(
        context: Context,
        viewGroup: ViewGroup?,
        adUnitId: String,
        requestAdsCount: Int,
        scenario: String,
        mediaAspectRatio: Int,
        adPlacement: Int,
        callback: AdCallback?,
        failedBlock: (String, Int) -> Unit
    )

    abstract fun isReusable(adsHolder: AdHolder, nativeAdView: View): Boolean

    abstract fun release(viewGroup: ViewGroup)

    /**
     * Picks the entry at position in the string-array resource placementId. An index past the end
     * throws ArrayIndexOutOfBoundsException, so position 1 needs at least two entries.
     */
    fun resolveAdUnitId(app: Application, placementId: Int, position: Int): String =
        app.resources.getStringArray(placementId)[position]
}
