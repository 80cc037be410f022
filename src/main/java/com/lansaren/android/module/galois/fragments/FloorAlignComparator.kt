/*
 * Sorts floor cards by floorTotal, largest first, by swapping the arguments: totals 3, 7 become 7,
 * 3.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.model.FloorCardModel

class FloorAlignComparator : Comparator<FloorCardModel> {
    override fun compare(o1: FloorCardModel, o2: FloorCardModel): Int {
        return compareValues(o2.floorTotal, o1.floorTotal)
    }

}
