/*
 * Pairs a mutable scan id with a floor string, both non-null.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class ReferScanParam(
    var scanId: String,
    var floor: String
)
