/*
 * Bundles one project's matrix-update outcome: state, float-array matrices keyed by string,
 * optional scan lists, an optional error, and remote and save flags.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class UpdateMatrixResult(
    val state: AlgorithmState,
    val projectId: String,
    val updateMatrix: Map<String, FloatArray>,
    val successScans: List<String>? = null,
    val isFromRemote: Boolean,
    val save: Boolean,
    val rsException: RsException? = null,
    val needRefreshPlyScans: List<String>? = null
)
