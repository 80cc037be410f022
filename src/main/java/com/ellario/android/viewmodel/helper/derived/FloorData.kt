/*
 * Floor number with a mutable bottomYHeight and a breakPointsIndexs list; data-class equality
 * covers all three.
 */
package com.ellario.android.viewmodel.helper.derived

data class FloorData(
    val floor: Int,
    var bottomYHeight: Float,
    val breakPointsIndexs: MutableList<Int> = mutableListOf()
)
