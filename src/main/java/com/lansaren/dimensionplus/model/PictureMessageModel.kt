/*
 * A parsed picture message holding a project id, jump links with navigation flags, and an optional
 * pair of image URLs.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class PictureMessageModel {
    @SerializedName("skip_urls")
    var skipUrls: List<skipUrlModel> = listOf()

    @SerializedName("project_id")
    var project_id:String=""

    /**
     * With no SerializedName, the JSON key is the field name itself, and the private setter stops
     * Kotlin code outside the class from assigning it.
     */
    var picture_adaptation: PictureAdaptation? = null
        private set

    class PictureAdaptation {
        var primaryUrl: String? = null
            private set

        var secondaryUrl: String? = null

    }

    class skipUrlModel{
        @SerializedName("show_nav")
        var showNav: Boolean=true
            private set

        @SerializedName("url")
    var url: String=""
           private set
    }
}
