/*
 * Names the scan and the id of the tag to delete in it.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class DeleteTagParam(
    val scanId: String,
    val tagId: String
)
