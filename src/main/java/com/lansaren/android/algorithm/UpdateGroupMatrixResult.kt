/*
 * Reports a group matrix update: state, project and matrices, plus optional succeeded scans,
 * exception and scans needing ply refresh.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class UpdateGroupMatrixResult(
    val state: AlgorithmState,
    val projectId: String,
    val updateMatrixGroup: Map<String, Map<String,FloatArray>>,
    val successScans: List<String>? = null,
    val rsException: RsException? = null,
    val needRefreshPlyScans: List<String>? = null,
    val isFloorFirstFailed: Boolean = false
)
