/*
 * Reports a failed incremental alignment to the group when invoked: identifiers, floor levels and
 * flags are copied from the given result, while the state is forced to Failed and the matrix is
 * replaced by an identity matrix.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.utils.MatrixUtil

class AlignFailAction(
        private val group: GaloisVMGroup,
        private val result: IncrementalAlignResult): () -> Unit{
    /**
     * The two positional nulls fill the slots after matrix, so those values are not carried over
     * from result.
     */
    override fun invoke() {
        //向上抛出事件
        group.dispatchAlignResult(
                IncrementalAlignResult(
                        algorithmState = AlgorithmState.Failed,
                        projectId = result.projectId,
                        scanId = result.scanId,
                        floorLevel = result.floorLevel,
                        referredScanId = result.referredScanId,
                        nearestScanId = result.nearestScanId,
                        matrix = MatrixUtil.getIdentityMatrix(),
                        null,
                        null,
                        isLoop = result.isLoop,
                        usePcr = result.usePcr,
                        workerFlag = result.workerFlag
                )
        )
    }
}
