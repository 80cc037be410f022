/*
 * Pairs a changed flag with a nullable list of ManualAlignResult entries.
 */
package com.lansaren.android.model

data class MultiManualAlignResult(val changed: Boolean, val list: List<ManualAlignResult>?)
