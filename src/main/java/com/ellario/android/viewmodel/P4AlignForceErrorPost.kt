/*
 * Deferred action that posts the Failed result from a force-align module error to
 * incrementalAlignLive.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult

class P4AlignForceErrorPost(
    private val model: GaloisAlgorithmModel,
    private val result: IncrementalAlignResult
) : () -> Unit {

    override operator fun invoke() {
        model.incrementalAlignLive.postValue(result)
    }
}
