/*
 * Deferred action that posts a Failed result from a delete module error to incrementalAlignLive
 * when invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult

class P4AlignDeleteErrorPost(
    private val model: GaloisAlgorithmModel,
    private val result: IncrementalAlignResult
) : () -> Unit {

    override operator fun invoke() {
        model.incrementalAlignLive.postValue(result)
    }
}
