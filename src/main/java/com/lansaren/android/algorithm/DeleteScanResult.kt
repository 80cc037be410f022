/*
 * Reports the state of a scan deletion. needRefreshPlyScans defaults to null, which is distinct
 * from an empty list.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class DeleteScanResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val exception: RsException? = null,
    val needRefreshPlyScans: List<String>? = null,
)
