/*
 * Turns on auto-deletion of captured data when the guide dialog's OK is chosen. It stores true
 * under a key the caller passes in, shows a confirmation toast, and reports click code 1.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper

/**
 * 开启自动删除采集数据
 */
internal class AutoDeleteGuideOkAction constructor(
    private val autoDeleteCaptureDataSPKey: String,
    private val fragment: ProjectListFragment
) : () -> Unit {
    override fun invoke() {
        // The key comes from the caller, so any code that reads this flag must use the same
        // string.
        SPUtils.put(autoDeleteCaptureDataSPKey, true)
        ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_auto_delete_capture_data_guide_ok_toast))
        DigHelper.getInstance().reportCaptureDataDialogClick(1)
    }
}
