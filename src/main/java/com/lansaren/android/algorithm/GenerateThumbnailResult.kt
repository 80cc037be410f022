/*
 * Mutable record of a project's algorithm state and a nullable exception.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class GenerateThumbnailResult(
    var algorithmState: AlgorithmState,
    var projectId: String,
    var exception: RsException?
)
