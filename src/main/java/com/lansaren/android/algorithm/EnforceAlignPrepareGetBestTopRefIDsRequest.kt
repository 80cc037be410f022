/*
 * Input for picking the best top reference ids for one scan and floor; only isOpt can be changed
 * after construction.
 */
package com.lansaren.android.algorithm

data class EnforceAlignPrepareGetBestTopRefIDsRequest(
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val matrix: FloatArray,
    var isOpt: Boolean
)
