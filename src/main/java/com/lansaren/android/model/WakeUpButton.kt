/*
 * Holds a nullable key and title for a button, read from JSON.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class WakeUpButton (
    @SerializedName("key")
    val key: String?,
    @SerializedName("title")
    val title: String?
)
