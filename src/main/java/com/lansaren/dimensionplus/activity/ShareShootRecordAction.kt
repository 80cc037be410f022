/*
 * Final step of the shoot-record export: copies the dump text to the clipboard and shows a toast
 * saying so, then starts sharing the zip by its absolute path. Only after that does it call
 * dismiss2 on the loading dialog.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.lansaren.dimensionplus.utils.ShareLogUtils
import java.io.File

class ShareShootRecordAction(
        private val activity: ReleaseDebugActivity,
        private val dump: String,
        private val fileZip: File,
        private val commonLoadingDialog: CommonLoadingDialog
) : () -> Unit {
    override fun invoke() {
        ClipboardUtils.copyText(activity, dump)
        ToastUtil.showShortMessage("已复制到剪切板")
        ShareLogUtils.shareZipFile(activity, fileZip.absolutePath)
        commonLoadingDialog.dismiss2()
    }
}
