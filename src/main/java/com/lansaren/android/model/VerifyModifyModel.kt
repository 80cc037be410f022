/*
 * Reads can_edit and message from JSON; a missing can_edit leaves the default false.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class VerifyModifyModel {
    @SerializedName("can_edit")
    var canEdit: Boolean = false

    @SerializedName("message")
    var message: String = ""
}
