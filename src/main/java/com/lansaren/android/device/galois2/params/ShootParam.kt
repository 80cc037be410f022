/*
 * Inputs for one shoot: ids, two config maps and a mutable isAli flag.
 */
package com.lansaren.android.device.galois2.params

data class ShootParam(
    val projectId: String,
    val scanId: String,
    val shotInputConfig: Map<String, Any>,
    val shotInputConfigWithJubs: Map<String, Any>,
    var isAli: Boolean,
)
