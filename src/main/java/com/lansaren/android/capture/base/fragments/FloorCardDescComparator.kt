/*
 * Orders floor cards by floorTotal from highest to lowest, by swapping the arguments to
 * compareValues.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.ui.model.FloorCardModel

class FloorCardDescComparator : Comparator<FloorCardModel> {
    override fun compare(first: FloorCardModel, second: FloorCardModel): Int {
        return compareValues(second.floorTotal, first.floorTotal)
    }
}
