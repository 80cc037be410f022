/*
 * Records a scan's move from one floor to another, with the resulting matrix, the state and an
 * optional error. Every field except the exception is a lateinit var, so all of them must be set
 * after construction. equals, hashCode and toString compare or print the matrix by its contents.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * equals, hashCode and toString read every lateinit field. Calling any of them before all are
 * assigned throws UninitializedPropertyAccessException.
 */
class ChangeFloorResult {

    lateinit var algorithmState: AlgorithmState
    lateinit var projectId: String
    lateinit var scanId: String
    lateinit var referId: String
    lateinit var originFloor: String
    lateinit var aimFloor: String

    lateinit var matrix: FloatArray
    var exception: RsException? = null

    /**
     * Compares all eight fields. The matrix is compared with contentEquals, so separate arrays
     * holding the same values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChangeFloorResult) return false

        if (algorithmState != other.algorithmState) return false
        if (projectId != other.projectId) return false
        if (scanId != other.scanId) return false
        if (referId != other.referId) return false
        if (originFloor != other.originFloor) return false
        if (aimFloor != other.aimFloor) return false
        if (!matrix.contentEquals(other.matrix)) return false
        if (exception != other.exception) return false

        return true
    }

    /**
     * Folds the same fields in the same order using the multiplier 31, so equal objects always
     * share a hash. A null exception adds 0. The fields are mutable, so changing one after the
     * object is stored in a hash-based set or map breaks lookups.
     */
    override fun hashCode(): Int {
        var result = algorithmState.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + referId.hashCode()
        result = 31 * result + originFloor.hashCode()
        result = 31 * result + aimFloor.hashCode()
        result = 31 * result + matrix.contentHashCode()
        result = 31 * result + (exception?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChangeFloorResult(" +
                "algorithmState=$algorithmState, " +
                "projectId=$projectId, " +
                "scanId=$scanId, " +
                "referId=$referId, " +
                "originFloor=$originFloor, " +
                "aimFloor=$aimFloor, " +
                "matrix=${matrix.contentToString()}, " +
                "exception=$exception" +
                ")"
    }
}
