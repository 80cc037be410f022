/*
 * Sorts floor models by floor descending; swapped compareValues arguments reverse natural order,
 * e.g. 3 before 1.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.model.FloorModel

class FloorModelDescComparator :  Comparator<FloorModel> {
    override fun compare(first: FloorModel, second: FloorModel): Int {
        return compareValues(second.floor, first.floor)
    }
}
