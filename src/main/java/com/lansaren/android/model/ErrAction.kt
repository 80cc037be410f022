/*
 * Gson-mapped error prompt with a nullable title, nullable content and a nullable list of buttons.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class ErrAction (
    @SerializedName("title")
    val title: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("buttons")
    val buttons: List<WakeUpButton>?
)
