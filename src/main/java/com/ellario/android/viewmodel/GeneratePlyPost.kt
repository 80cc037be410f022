/*
 * Deferred action that sets generatePlyLive from the stored result, which must be non-null when
 * invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.GeneratePlyResult

class GeneratePlyPost(
    private val model: GaloisAlgorithmModel,
    private val result: GeneratePlyResult?
) : () -> Unit {

    override operator fun invoke() {
        model.generatePlyLive.postValue(result!!)
    }
}
