/*
 * Shows app-upgrade prompts chosen by the model's upgrade_type. "force" shows a dialog with a
 * single action that opens the download URL. "guide" shows a dialog with an open action and a
 * second action, limited by a reminder count stored in SPUtils. Any other type shows nothing.
 * openDownloadUrl opens the same URL directly, or shows an "already newest" toast. The guide
 * dialog also reports its visibility through ActivityVModel.
 */
package com.lansaren.dimensionplus

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.AppVersionModel
import com.lansaren.dimensionplus.utils.ForceDialog
import com.lansaren.dimensionplus.vmodel.ActivityVModel

object UpdateDialogHelper {

    private fun showForceUpdate(context: Context, model: AppVersionModel) {
        model.run {
            // A null url falls back to a fixed address, so the VIEW intent always has data.
            val url = this.url ?: "http://www.vendor.example"
            val dlg = ForceDialog(context)
            dlg.setDialogContent(
                this.title,
                this.content.replace("\\n", "\n"),
                {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    // startActivity fails if no app can handle the URI; the exception is only
                    // printed and the dialog stays up.
                    try {
                        val uri = Uri.parse(url)
                        intent.data = uri
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
            // Only one callback is given and nothing here dismisses the dialog, so it stays shown
            // after the URL opens.
            dlg.show2()
        }
    }

    /**
     * 更新提示
     */
    fun showUpgradeDialog(context: Context, appVersionModel: AppVersionModel): Boolean {
        // True means a dialog type was matched, not that one appeared: "guide" returns true even
        // when showGuideDialog skips because no reminders remain.
        when (appVersionModel.upgrade_type) {
            "force" -> {
                // 强制更新
                showForceUpdate(context, appVersionModel)

                return true
            }
            "guide" -> {
                // 普通更新
                showGuideDialog(context, appVersionModel)

                return true
            }
        }
        return false
    }

    fun openDownloadUrl(context: Context, appVersionModel: AppVersionModel) {
        if (appVersionModel.upgrade_type == "force" ||
            appVersionModel.upgrade_type == "guide") {
            val url = appVersionModel.url ?: "http://www.vendor.example"
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            try {
                val uri = Uri.parse(url)
                intent.data = uri
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ToastUtil.showDialogToast(context.getString(R.string.rs_text_already_newest_version))
        }
    }

    /**
     * 非强制更新提示
     */
    fun showGuideDialog(context: Context, appVersionModel: AppVersionModel) {
        val key = appVersionModel.id ?: "1"
        // -999 marks "nothing stored yet"; the server's remind_times is then used, with -1 mapped
        // to 9999. Example: remind_times 2 shows the dialog, the second action stores 1, then 0,
        // and later calls return early.
        var times = SPUtils.get("updateTime1$key", -999) as Int
        if (times == -999) {
            times = appVersionModel.remind_times
            if (times == -1) {
                times = 9999
            }
        }
        if (times == 0) { // 剩余提醒次数为 0，不再提示
            return
        }
        appVersionModel.run {
            val url = this.url ?: "http://www.vendor.example"
            val dlg = ForceDialog(context)
            dlg.setDialogContent(
                this.title,
                this.content.replace("\\n", "\n"),
                {
                    var intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    try {
                        val uri = Uri.parse(url)
                        intent.data = uri
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dlg.dismiss2()
                },
                {
                    // Only this second action uses up a reminder; choosing the open action leaves
                    // the stored count unchanged.
                    times--
                    SPUtils.put(
                        "updateTime1$key",
                        times
                    )
                    dlg.dismiss2()
                }
            )
            dlg.onDismissCallbackSet {
                // 更新提示关闭
                ActivityVModel.onShowAppUpdate(false)
            }
            // The flag is set to true before showing, and the dismiss callback resets it to false.
            ActivityVModel.onShowAppUpdate(true)
            dlg.show2()
        }
    }

}
