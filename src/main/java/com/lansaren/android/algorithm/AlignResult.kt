/*
 * Carries the outcome of one alignment: the state, the scan and floor it concerns, the resulting
 * float matrix and an optional error. The state and the exception are var, so a holder can update
 * them on the same object after it is built.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * Because matrix is a FloatArray, the generated equals and hashCode compare it by reference. Two
 * results holding identical matrix values in different arrays are therefore unequal. workerFlag
 * defaults to "-1" when not given.
 */
data class AlignResult(
    var algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val referredScanId: String = "",
    val nearestScanId: String = "",
    val matrix: FloatArray,
    val plyFileType: Int? = null,
    var exception: RsException? = null,
    val isLoop: Boolean = false,
    val workerFlag: String = "-1",
) {

    /**
     * Prints the matrix contents rather than the array reference.
     */
    override fun toString(): String {
        // Every field appears in the text. The exception is rendered through its own toString, and
        // a null exception prints as "null".
        return "AlignResult(" +
                "algorithmState=$algorithmState, " +
                "projectId=$projectId, " +
                "scanId=$scanId, " +
                "floorLevel=$floorLevel, " +
                "referredScanId=$referredScanId, " +
                "nearestScanId=$nearestScanId, " +
                "matrix=${matrix.contentToString()}, " +
                "plyFileType=$plyFileType, " +
                "exception=$exception, " +
                "isLoop=$isLoop, " +
                "workerFlag=$workerFlag" +
                ")"
    }
}
