/*
 * SplashBannerResult is a serializable adapter item that holds a banner url and its image
 * variants.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel
import java.io.Serializable

@Keep
class SplashBannerResult : Serializable, IRsAdapterModel {
    /**
     * The private setters leave these properties read-only outside the class.
     */
    var picture_adaptation: SplashBannerResultPictureAdaptation? = null
        private set
    var url: String? = null
        private set

    /**
     * getType returns the same value as getDataStyle without needing an instance.
     */
    companion object {
        fun getType(): Int {
            return type
        }

        private val type = 372216742
    }

    override fun getDataStyle(): Int {
        return type
    }
}
