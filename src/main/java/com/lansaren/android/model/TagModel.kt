/*
 * Holds one tag's position, text, three category levels and image paths, with empty defaults so a
 * no-argument instance is valid and serializable.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TagModel(
    var position: List<Double> = emptyList(),
    var ID: String = "",
    var desc: String = "",
    var title: String = "",
    var category_level1: String = "",
    var category_level2: String = "",
    var category_level3: String = "",
    var images: List<String> = ArrayList()
) : Serializable
