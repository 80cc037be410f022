/*
 * Handles the loaded active-space list by first running block, whatever the outcome. On success
 * with non-null data it stores the data on the dialog and reports exposure; userType 1 shows that
 * dialog, and any other value opens an ActiveSpaceVipSettingDialog whose close and select
 * callbacks route back into it. An error toasts rsData.message, and no error with null data shows
 * nothing.
 */
package com.lansaren.dimensionplus.widget

import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.DigHelper

class ShowResultTask(private val block: () -> Unit, private val rsData: DataRepository.RsData<ActiveSpaceListInfo?>, private val dialog: ActiveSpaceSettingDialog) : () -> Unit {

    override fun invoke() {
        block()
        if (rsData.error == null) {
            rsData.data?.let { data ->
                dialog.activeSpaceListInfo = data
                DigHelper.instance.reportSpaceLimitDialogExpose(dialog.projectModel, dialog.activeSpaceListInfo)
                if (dialog.activeSpaceListInfo.userType == 1) {
                    dialog.show2()
                } else {
                    val dialog1 = ActiveSpaceVipSettingDialog(dialog.context, dialog.projectModel, dialog.isVip)
                    dialog1.activeSpaceListInfo = dialog.activeSpaceListInfo
                    dialog1.setOnCloseListener(CloseVipDialogAction(dialog))
                    dialog1.setOnSelectListener(ChooseItemAction(dialog))
                    dialog1.show2()
                }
            }
        } else {
            ToastUtil.showShortMessage(rsData.message)
        }
    }

}
