package com.lansaren.dimensionplus.widget

/**
 * Forwards the VIP dialog's close to onJumpToMall, which reports the click and fires
 * onDismissListener.
 */
class CloseVipDialogAction(private val dialog: ActiveSpaceSettingDialog) : () -> Unit {

    override fun invoke() {
        dialog.onJumpToMall()
    }
}
