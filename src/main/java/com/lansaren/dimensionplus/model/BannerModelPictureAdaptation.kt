/*
 * Three nullable picture strings for pad landscape, pad portrait and phone; their setters are
 * private.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
class BannerModelPictureAdaptation {
    var pad_landscape: String? = null
        private set
    var pad_portrait: String? = null
        private set
    var phone: String? = null
        private set
}
