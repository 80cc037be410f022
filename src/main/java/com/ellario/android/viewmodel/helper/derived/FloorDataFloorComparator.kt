/*
 * Orders items ascending by FloorData.floor; any element that is not a FloorData throws
 * ClassCastException.
 */
package com.ellario.android.viewmodel.helper.derived

import java.util.Comparator

class FloorDataFloorComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        o1 as FloorData
        o2 as FloorData
        return compareValues(o1.floor, o2.floor)
    }

}
