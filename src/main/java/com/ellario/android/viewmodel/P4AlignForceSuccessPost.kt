/*
 * Deferred action that posts the successful incremental-alignment result to incrementalAlignLive
 * when invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult

class P4AlignForceSuccessPost(
    private val model: GaloisAlgorithmModel,
    private val result: IncrementalAlignResult
) : () -> Unit {

    override operator fun invoke() {
        model.incrementalAlignLive.postValue(result)
    }
}
