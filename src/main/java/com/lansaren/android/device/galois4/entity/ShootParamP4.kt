/*
 * Parameters for one shoot: project and scan ids, two shot-configuration maps, and a mutable isAli
 * flag.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep

@Keep
data class ShootParamP4(
        val projectId: String,
        val scanId: String,
        val shotInputConfig: Map<String, Any>,
        val shotInputConfigWithJubs: Map<String, Any>,
        var isAli: Boolean = false
)
