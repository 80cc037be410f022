/*
 * Help-link click on the capture notice. It stops with a toast when offline. Otherwise it starts
 * the download for the notice's help URL, reports the click, then clears the notice.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.CaptureBaseVModel

/**
 * 拍摄主页提示弹窗，帮助链接，点击事件
 */
class NoticeHelpClickAction(private val port: ShootFragPort, private val model: CaptureBaseVModel.NoticeModel) :
    () -> Unit {
    override fun invoke() {
        if (!NetWorkUtil.isNetworkConnected(port.context)) {
            ToastUtil.showLongToast(port.getString(R.string.rs_text_net_disconnected))
            return
        }
        CaptureGlobal.instance.startDownload(
            port.requireActivity(),
            0,
            (model.helpWebUrlString ?: "")
        )
        // The current notice is read here, before setNotice(null) clears it, so the click report
        // carries it.
        port.captureBaseVModel.postNoticeHelpClick(port.captureBaseVModel.noticeLiveData.value)
        port.captureBaseVModel.setNotice(null)
    }

}
