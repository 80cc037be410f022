/*
 * Deferred action that posts the Failed result of a delete the algorithm rejected to
 * incrementalAlignLive.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult

class P4AlignDeleteFailPost(
    private val model: GaloisAlgorithmModel,
    private val result: IncrementalAlignResult
) : () -> Unit {

    override operator fun invoke() {
        model.incrementalAlignLive.postValue(result)
    }
}
