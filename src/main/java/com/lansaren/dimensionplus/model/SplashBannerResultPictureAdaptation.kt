/*
 * Holds nullable image strings for phone and for pad in landscape and portrait, readable from
 * outside only.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
class SplashBannerResultPictureAdaptation {
    var phone: String? = null
        private set
    var pad_landscape: String? = null
        private set
    var pad_portrait: String? = null
        private set
}
