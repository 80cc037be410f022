/*
 * Gson fills this progress record from JSON, mapping small_title and black_content to camelCase
 * properties.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class ProjectProcessProgress(
    val title:String,
    @SerializedName("small_title")
    val smallTitle:String,
    val content:String,
    @SerializedName("black_content")
    val blackContent:String,
    val progress:Int
)
