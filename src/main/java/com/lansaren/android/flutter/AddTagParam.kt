/*
 * Carries a scan id and an optional tag model for an add-tag request.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

import com.lansaren.android.model.TagModel

@Keep
data class AddTagParam(
    val scanId: String,
    val tag: TagModel?,
)
