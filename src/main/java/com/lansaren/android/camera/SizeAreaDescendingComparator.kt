/*
 * Orders sizes by pixel area, largest first.
 */
package com.lansaren.android.camera

import android.util.Size

import com.tencent.matrix.trace.core.AppMethodBeat

import java.util.Comparator

class SizeAreaDescendingComparator : Comparator<Size> {
    override fun compare(size1: Size, size2: Size): Int {
        AppMethodBeat.i(99127)
        // The arguments are swapped. For 1280x720 against 1920x1080, it compares 2073600 with
        // 921600 and returns a positive value, which places the larger size first.
        val compareValues = compareValues(size2.width * size2.height, size1.width * size1.height)
        AppMethodBeat.o(99127)
        return compareValues
    }
}
