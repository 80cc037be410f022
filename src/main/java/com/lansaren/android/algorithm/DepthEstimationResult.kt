/*
 * Reports a depth-estimation outcome for one project scan; rsException stays null unless supplied.
 */
package com.lansaren.android.algorithm

import androidx.annotation.Keep
import com.lansaren.android.model.RsException

@Keep
data class DepthEstimationResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val rsException: RsException? = null,
)
