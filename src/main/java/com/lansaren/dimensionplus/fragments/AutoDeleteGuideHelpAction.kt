/*
 * Handles the help button of the auto-delete guide dialog: it closes the dialog, shows a help
 * toast using the fragment's string resources, and reports a click with code 2.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper

/**
 * 关闭自动删除引导弹窗并提示帮助信息
 */
internal class AutoDeleteGuideHelpAction constructor(
    private val fragment: ProjectListFragment
) : (CommonNoticeDialog) -> Unit {
    override fun invoke(dialog: CommonNoticeDialog) {
        dialog.dismiss2()
        ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_auto_delete_capture_data_guide_help_toast))
        // Code 2 tells this click apart from the OK action, which reports 1.
        DigHelper.getInstance().reportCaptureDataDialogClick(2)
    }
}
