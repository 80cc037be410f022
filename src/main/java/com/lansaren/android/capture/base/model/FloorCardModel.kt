/*
 * Adds card-level flags to FloorModel; editable defaults to true, the others to off.
 */
package com.lansaren.android.capture.base.model

import com.lansaren.android.model.FloorModel

class FloorCardModel() : FloorModel() {
    var animate: Boolean = false
    var deleteEnable: Int = 0
    var editable: Boolean = true
}
