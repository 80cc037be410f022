/*
 * Acts as a no-argument action that posts scan ids to the live data returned by
 * ProjectDataModel.getScanCloseUpUpdateMutableOf for the given data model.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.ScanModel

class BindCloseupToPointAction(
    private val alreadyBindScanId: String?,
    private val dataModel: ProjectDataModel,
    private val scanModel: ScanModel,
) : () -> Unit {

    override fun invoke() {
        // With a previous scan id the posted list has two entries, this scan first, e.g. ["s2",
        // "s1"]; with null it holds only this scan's id.
        if (null != alreadyBindScanId) {
            ProjectDataModel.getScanCloseUpUpdateMutableOf(dataModel).postValue(
                listOf(
                    scanModel.scanId,
                    alreadyBindScanId
                )
            )
        } else {
            ProjectDataModel.getScanCloseUpUpdateMutableOf(dataModel).postValue(
                listOf(scanModel.scanId)
            )
        }
    }
}
