/*
 * Result of the best-top-reference-ids step for one scan and floor; refIds and exception default
 * to null.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class EnforceAlignPrepareGetBestTopRefIDsResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val refIds: List<String>? = null,
    val exception: RsException? = null,
)
