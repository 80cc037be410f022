/*
 * Shows a bottom dialog that warns there is no network and that local data does not match the
 * server. Its left button does nothing beyond the dialog's own handling, and its right button runs
 * openShotPage.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.widget.CommonBottomDialog

class DialogController {

    /**
     * Any lookup failure, such as an unknown id, yields an empty string so the dialog still opens
     * with blank text.
     */
    fun getStringOrEmpty(resId: Int, context: Context): String {
        return try {
            context.getString(resId)
        } catch (e: Exception) {
            ""
        }
    }

    fun renderNetNoticeDialog(context: Context, openShotPage: () -> Unit) {
        CommonBottomDialog(context)
            .setTitle(getStringOrEmpty(R.string.rs_text_current_no_net, context))
            .setDesc(getStringOrEmpty(R.string.rs_text_local_data_dismatch_server_data, context))
            .setLeftButton(getStringOrEmpty(R.string.rs_text_cancel_content, context), {})
            .setRightButton(getStringOrEmpty(R.string.rs_text_modify_capture_content, context),
                {
                    // 跳转“拍摄建模”
                    openShotPage.invoke()
                })
            .showDialog()
    }


}
