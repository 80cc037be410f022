/*
 * Pairs a scan id with an optional float matrix, null by default.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
class UpdateScanMatrixParam() {
    var scanId = ""
    var matrix: FloatArray? = null
}
