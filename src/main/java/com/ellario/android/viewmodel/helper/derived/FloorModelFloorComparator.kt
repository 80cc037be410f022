/*
 * Orders items ascending by FloorModel.floor through compareValues; an element of any other type
 * throws ClassCastException.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.model.FloorModel

import java.util.Comparator

class FloorModelFloorComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        o1 as FloorModel
        o2 as FloorModel
        return compareValues(o1.floor, o2.floor)
    }
}
