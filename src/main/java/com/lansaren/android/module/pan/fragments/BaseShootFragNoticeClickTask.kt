/*
 * Handles a tap on a notice. Without a network, it only shows a disconnected toast. Otherwise it
 * starts a download from the notice's help URL, using an empty string if that URL is null. It then
 * reports the click with the notice currently held in noticeLiveData, and only after that clears
 * the notice.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.module.pan.R
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.CaptureBaseVModel

internal class BaseShootFragNoticeClickTask(
    private val frag: BaseShootFrag,
    private val notice: CaptureBaseVModel.NoticeModel
) : () -> Unit {
    override fun invoke() {
        if (!NetWorkUtil.isNetworkConnected(frag.context)) {
            ToastUtil.showLongToast(frag.getString(R.string.rs_text_net_disconnected))
        } else {
            CaptureGlobal.startDownload(frag.requireActivity(), 0, notice.helpWebUrlString ?: "")
            frag.captureBaseVModel.postNoticeHelpClick(frag.captureBaseVModel.noticeLiveData.value)
            frag.captureBaseVModel.setNotice(null)
        }
    }
}
