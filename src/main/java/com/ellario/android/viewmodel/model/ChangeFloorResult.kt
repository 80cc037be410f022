/*
 * Reports a floor change for one scan as it moves through its stages, carrying the scan's original
 * floor and section.
 */
package com.ellario.android.viewmodel.model

class ChangeFloorResult(
    val state: State,
    val scanId: String,
    val originFloor: Int,
    val originSection: Int
) {
    enum class State {
        STARTED,
        FORCEINSERT_END,
        SUCCESS,
        FAIL
    }
}
