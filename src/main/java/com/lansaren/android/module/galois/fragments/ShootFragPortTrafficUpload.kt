/*
 * Suspending ShootFragPort extension that turns traffic upload off, with a toast, when connected
 * to the camera and the project allows it. If checkTarFiles finds nothing, it then waits and
 * clicks btn_generateVR.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.ToastUtil
import kotlinx.coroutines.delay

/**
 * 查询上传流量
 */
suspend fun ShootFragPort.checkTrafficUpload(projectModel: ProjectModel) = run {

    val curWifiName = NetWorkUtilKotlin.getDirectWifiName()

    NetWorkUtilKotlin.isCameraWifi(curWifiName)
    if (NetWorkUtil.isConnectedToCamera(context) && projectModel.allowTrafficUpload) {
        projectDataModel.setTrafficUploadEnabled(false)
        ToastUtil.showDialogToast(getString(R.string.rs_text_galois_traffic_upload_close))
    }
    // Both parts of the returned pair must be empty, and either one being non-empty skips the
    // click.
    if (tarTransferTipVModel.checkTarFiles().let { it.first.isEmpty() && it.second.isEmpty() }) {
        // 短暂延迟后自动触发生成
        delay(500L)
        // requireView throws if the fragment's view is gone after the 500 ms delay.
        requireView().findViewById<View>(R.id.btn_generateVR).performClick()
    }


    Unit
}
