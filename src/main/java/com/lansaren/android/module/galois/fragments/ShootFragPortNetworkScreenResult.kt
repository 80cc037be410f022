/*
 * Handles the result of a network screen according to its request code, and ignores any other
 * code. After the network-open screen it turns traffic upload on or off and reports the outcome.
 * After network recovery it closes stale dialogs and starts watching the device connection again.
 * After a reconnect it only closes the notice dialog.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ShootFragPort.onNetworkScreenResult(requestCode: Int) {
    when (requestCode) {
        NetWorkUtil.REQUEST_CODE_NEED_OPEN_NETWORK -> {
            // Traffic upload stays off when there is no connection or when isLansarenDevice reports
            // true.
            if (!NetWorkUtil.isNetworkConnected(requireContext()) || NetWorkUtil.isLansarenDevice(requireContext())) {
                // Each branch pairs a toast with postDirectConnectEnd and the upload flag, keeping
                // the three in step: code 5 goes with upload off and 6 with upload on.
                ToastUtil.showDialogToast(getString(R.string.rs_text_galois_traffic_upload_not_open))
                galoisDigVModel.postDirectConnectEnd(5)
                projectDataModel.setTrafficUploadEnabled(false)
            }else if(NetWorkUtilKotlin.isLansarenCameraWifi(
                    NetWorkUtilKotlin.getDirectWifiName())){
                // Upload is turned on only when the direct Wi-Fi name passes isLansarenCameraWifi.
                // Any other network falls to the last branch and leaves it off.
                ToastUtil.showDialogToast(getString(R.string.rs_text_galois_traffic_upload_open))
                galoisDigVModel.postDirectConnectEnd(6)
                projectDataModel.setTrafficUploadEnabled(true)
            }else{
                ToastUtil.showDialogToast(getString(R.string.rs_text_galois_traffic_upload_not_open))
                galoisDigVModel.postDirectConnectEnd(5)
                projectDataModel.setTrafficUploadEnabled(false)
            }
        }
        //网络恢复时的处理
        NetWorkUtil.REQUEST_CODE_NETWORK_RECOVER -> {
            noticeDialog?.dismiss2()
            val dialog = lastDisconnectDialog
            // Only a disconnect dialog whose title equals the device-disconnected text is closed;
            // a last dialog with any other title stays on screen.
            if (dialog != null && dialog.getTitle() == getString(R.string.rs_text_device_disconnected)) {
                dialog.dismiss2()
            }
            // This is launched in its own Main scope, so the function returns without waiting for
            // watchConnect.
            CoroutineScope(Dispatchers.Main).launch {
                galoisDeviceModel.watchConnect(projectDataModel.projectId)
            }
        }
        NetWorkUtil.REQUEST_CODE_RECONNECT_NETWORK -> {
            noticeDialog?.dismiss2()
        }
    }
}
