/*
 * Ends floor alignment: closes the loading dialog, reports the outcome and returns to shooting
 * with false, whereas the delete and restore actions pass true.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonToastDialog

class FinishFloorAlignAction(
    private val loadingDialog : CommonLoadingDialog,
    private val fragment : FloorAlignFragGalois
) : () -> Unit{
    override fun invoke() {
        loadingDialog.dismiss2()

        // A non-empty failedAndFloorFirstScan selects the short warning toast. The finish dialog
        // appears only when that collection is empty, shown through showDelayed(500).
        if (fragment.floorAlignVModelOf().failedAndFloorFirstScan.isNotEmpty()) {
            ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_floor_align_tip3))
        } else {
            CommonToastDialog(fragment.requireContext()).setText(fragment.getString(R.string.pan_shot_floor_align_finish_tip)).showDelayed(500)
        }

        fragment.backToShoot(false)
    }
}
