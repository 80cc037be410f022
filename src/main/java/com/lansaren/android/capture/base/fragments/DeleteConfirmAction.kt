/*
 * Confirm handler for deleting a scan: it either commits changes carrying the closeup names or
 * deletes the scan alone, then closes the captured dialog.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.utils.SPUtils

class DeleteConfirmAction(
    private val scanCloseupPointList: LinkedHashSet<CloseupModel>,
    private val galois: PanoramaPreviewFragGalois,
    private val deletePoint: String?,
    private val thisApply: RsUiCommonBottomDialog,
) : Function1<RsUiCommonBottomDialog, Unit> {
    override operator fun invoke(it: RsUiCommonBottomDialog) {
        // An absent or non-Boolean stored value counts as true.
        val deleteWithFileWhenDiff = SPUtils.get(
            RsBase.instance.getApplication(),
            "delete_scan_with_closeup_file",
            true
        ) as? Boolean
            ?: true
        // Example: two closeups and a stored true pass both names to commitChangesOf; an empty set
        // or a stored false goes to deleteScan.
        if (scanCloseupPointList.isNotEmpty() && deleteWithFileWhenDiff) {
            galois.commitChangesOf(deletePoint, scanCloseupPointList.map { it.name })
        } else {
            galois.deleteScan(deletePoint)
        }

        thisApply.dismiss3()
    }
}
