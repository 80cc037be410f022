/*
 * Holds a scan's id and original floor, plus a flag for whether the algorithm is needed on
 * recovery.
 */
package com.ellario.android.viewmodel.model

data class ChangeFloorScanData(
    var scanId: String,
    var originFloor: Int,
    var needAlgorithmWhenRecover: Boolean
)
