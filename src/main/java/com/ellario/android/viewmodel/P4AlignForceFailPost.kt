/*
 * Deferred action that posts the Failed result of a force-align the algorithm rejected to
 * incrementalAlignLive.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult

class P4AlignForceFailPost(
    private val model: GaloisAlgorithmModel,
    private val result: IncrementalAlignResult
) : () -> Unit {

    override operator fun invoke() {
        model.incrementalAlignLive.postValue(result)
    }
}
