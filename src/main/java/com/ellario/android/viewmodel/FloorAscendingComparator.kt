/*
 * Orders FloorModel values by their floor field, lowest first, using compareValues.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.FloorModel

internal class FloorAscendingComparator : Comparator<FloorModel> {
    override fun compare(a: FloorModel, b: FloorModel): Int {
        return compareValues(a.floor, b.floor)
    }
}
