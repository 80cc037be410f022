/*
 * Gson-mapped holder for an activity prompt: message, title, description, a button's label and
 * redirect URL, a picture URL, an activity code and a share code, all defaulting to empty strings.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ActivityBindModel {
    var message: String = ""
    var title: String = ""
    var description: String = ""

    @SerializedName("btn_title")
    var btnTitle: String = ""

    @SerializedName("btn_redirect_url")
    var btnRedirectUrl: String = ""

    @SerializedName("picture_url")
    var pictureUrl: String = ""

    @SerializedName("activity_code")
    val activityCode: String = ""

    var shareCode: String = ""

    /**
     * Leaves out activityCode and shareCode.
     */
    override fun toString(): String {
        return "ActivityBindModel(message='$message', title='$title', description='$description', btnTitle='$btnTitle', btnRedirectUrl='$btnRedirectUrl', pictureUrl='$pictureUrl')"
    }
}
