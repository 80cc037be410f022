/*
 * Holds one ForceChangeFloorResult and, when invoked as a no-argument action, posts it to the
 * model's force-change-floor live data.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.ForceChangeFloorResult

class ForceChangeFloorAlgorithmFailedPost(
    private val algorithmModel: GaloisAlgorithmModel,
    private val result: ForceChangeFloorResult
) : () -> Unit {
    override fun invoke() {
        algorithmModel._forceChangeFloorResult.postValue(result)
    }
}
