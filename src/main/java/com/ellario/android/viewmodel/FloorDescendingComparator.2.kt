package com.ellario.android.viewmodel

import com.lansaren.android.model.FloorModel

internal class FloorDescendingComparator : Comparator<FloorModel> {
    override fun compare(a: FloorModel, b: FloorModel): Int {
        // Highest floor first, done by swapping the arguments instead of negating the result.
        return compareValues(b.floor, a.floor)
    }
}
