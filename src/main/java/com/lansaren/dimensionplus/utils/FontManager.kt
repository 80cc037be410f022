/*
 * Loads typefaces from the application's assets and caches them by asset path. A successful load
 * is created once and reused; a failed load is logged, not cached, and returns null, so the next
 * call tries again.
 */
package com.lansaren.dimensionplus.utils

import android.graphics.Typeface
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog

object FontManager {
    private val typefaceCache = mutableMapOf<String, Typeface?>()
    fun loadAssetTypeface(asset: String): Typeface? {
        if (typefaceCache.containsKey(asset)) return typefaceCache[asset]
        var tf: Typeface? = null
        try {
            tf = Typeface.createFromAsset(
                RsBase.instance.application.assets, asset
            )
            typefaceCache[asset] = tf
        } catch (e: Exception) {
            RsLog.logDefault("getFont e = " + e.message)
        }
        return tf
    }
}
