/*
 * Media kinds, each mapped to a lowercase string code.
 */
package com.lansaren.android.model

enum class MediaType(val type: String) {
    IMAGE("image"),
    PANO("pano"),
    VIDEO("video"),
}
