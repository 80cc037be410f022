/*
 * Orders FloorModel objects by their floor value, highest first.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.FloorModel

class FloorDescendingComparator<T> : Comparator<FloorModel> {

    override fun compare(o1: FloorModel, o2: FloorModel): Int {
        // Swapped arguments reverse the order: floors 3 and 1 yield negative, so 3 sorts first.
        return compareValues(o2.floor, o1.floor)
    }
}
