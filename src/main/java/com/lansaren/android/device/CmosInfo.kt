/*
 * Mutable holder for the sensor width, height and CmosResult, starting at zero and null.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

@Keep
class CmosInfo {
    var cmosWith = 0
    var cmosHeight = 0
    var cmosResult: CmosResult? = null
}
