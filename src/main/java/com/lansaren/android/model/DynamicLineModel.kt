/*
 * Serializable record of a status, a scan id and a floor index defaulting to 1.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Desc
 * - 动态线框
 */
@Keep
class DynamicLineModel : Serializable {
    var status = 0
    var scanId = ""
    var floorIndex = 1
}
