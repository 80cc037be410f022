/*
 * Reports the algorithm state for one project's scan; exception defaults to null.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class GenerateGaussianResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val exception: RsException? = null
)
