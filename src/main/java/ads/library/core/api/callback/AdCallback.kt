/*
 * Events an ad loader can report back to its caller, including the loaded holder.
 */
package ads.library.core.api.callback

import ads.library.core.api.holder.AdHolder

interface AdCallback {
    fun isReplaceContainerView(): Boolean

    fun onAdLoaded(holder: AdHolder)

    fun onIconClick()

    fun onAdImpression()
}
