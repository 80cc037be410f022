/*
 * Holds one floor number and its section numbers; the list is created on first access.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
class FloorInfo {
    var floor: Int = 0
    val sections: MutableList<Int> by lazy { mutableListOf() }
}
