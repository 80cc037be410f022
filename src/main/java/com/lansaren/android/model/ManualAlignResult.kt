/*
 * Manual alignment outcome; its generated equality compares the matrix array by reference.
 */
package com.lansaren.android.model

data class ManualAlignResult(
    val changed: Boolean,//是否变更
    val scanId: String,
    val matrix: FloatArray,
    var isOpt: Boolean = false,
    var refIds: List<String>? = null
)
