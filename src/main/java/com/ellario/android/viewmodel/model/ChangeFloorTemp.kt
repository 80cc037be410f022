/*
 * Mutable record of a scan's original floor, section, optional matrix and referred id, with empty
 * or zero defaults.
 */
package com.ellario.android.viewmodel.model

import androidx.annotation.Keep

@Keep
class ChangeFloorTemp {
    var scanId: String = ""
    var originFloor: Int = 0
    var originSection: Int = 0
    var matrix: FloatArray? = null
    var referredId: String = ""
}
