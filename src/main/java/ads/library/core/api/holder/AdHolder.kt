/*
 * Wraps one loaded ad object so callers can reach it and free it.
 */
package ads.library.core.api.holder

interface AdHolder {
    fun getAd(): Any?

    fun destroy()
}
