/*
 * Holds the tapped floor index, which defaults to 1 when unset.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
class SelectFloorParam() {
    // 点击的楼层
    var floorIndex = 1
}
