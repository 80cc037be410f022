/*
 * Pairs a string-keyed map of float arrays with an optional exception.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class AllScanMatrixResult(
    val map: Map<String, FloatArray>,
    val exception: RsException?
) {
    override fun toString(): String {
        // The map's own toString prints each FloatArray as a type-and-hash reference, not its
        // values. The generated equals also compares those arrays by reference.
        return "AllScanMatrixResult(" +
                "map=$map, " +
                "exception=$exception" +
                ")"
    }
}
