/*
 * Cancel button of the delete-floor confirmation: closes it and reopens floor management.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

/**
 * 删除楼层，取消
 */
class DeleteFloorCancel(private val port: ShootFragPort) : (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
        dialog.dismiss3()
        port.openFloorManage()
    }

}
