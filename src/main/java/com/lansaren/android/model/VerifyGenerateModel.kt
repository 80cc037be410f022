/*
 * Reads can_generate and message from JSON; a missing can_generate leaves the default false.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class VerifyGenerateModel {
    @SerializedName("can_generate")
    var canGenerate: Boolean = false

    @SerializedName("message")
    var message: String = ""
}
