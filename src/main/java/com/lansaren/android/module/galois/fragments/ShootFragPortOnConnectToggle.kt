/*
 * Handles the connect switch. Turning it off, or turning it on while the connect status is not
 * connected, only stores the value in the project data model. Turning it on while connected starts
 * connecting, then in a main-dispatcher coroutine picks one of five outcomes from three checks:
 * whether the direct Wi-Fi name is camera Wi-Fi, whether the device OS is above 1.0.288, and
 * NetWorkUtil.isCameraDevice. The outcomes are a disconnect notice dialog in either Wi-Fi case, a
 * not-supported toast, an update-OS toast, or enabling connect at step 1.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonNoticeDialog1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ShootFragPortOnConnectToggle(private val port: ShootFragPort) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if(!p1) {
            port.projectDataModel.setConnectEnabled(p1)
        } else {
            // The live value is null until a status is posted, and null counts as not connected,
            // so it falls through to the final else.
            val connectStatus = port.deviceModel.getConnectStatusLive().value as ConnectStatus?
            if(connectStatus?.connected == true) {
                port.digModel.startConnecting()
                // launch queues the block on the main dispatcher, so invoke returns before the
                // Wi-Fi check, and the dialogs and toasts below appear from the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    val directWifiName = NetWorkUtilKotlin.getDirectWifiName()
                    if (!NetWorkUtilKotlin.isCameraWifi(directWifiName)) {
                        // The status is read again inside the block, so the version comes from the
                        // value current when the coroutine runs.
                        val connectStatus = port.deviceModel.getConnectStatusLive().value as ConnectStatus?
                        val deviceInfo = connectStatus?.let { statusInfo ->
                            statusInfo.shootDeviceInfo
                        }
                        val versionOS = deviceInfo?.versionOS ?: "1.0"
                        // The versions compare part by part as numbers. The
                        // fallback "1.0" sorts below "1.0.288" and so takes the update-OS branch.
                        if(compareVersions(versionOS, "1.0.288") > 0){
                            // This branch is reached only for OS versions above 1.0.288, e.g.
                            // 1.0.300 or 1.1.
                            if (NetWorkUtil.isCameraDevice(port.requireContext())) {
                                // The dialog is built before its button action so the action can
                                // hold it and dismiss it, while the close icon instead sets the
                                // shoot step to 4.
                                val dialog = CommonNoticeDialog1(port.requireContext())
                                dialog.setCancelable(false).setShowCloseIcon(true)
                                    .setTitle(port.getString(R.string.rs_text_galois_please_disconnect))
                                    .setContent(port.getString(R.string.rs_text_galois_please_disconnect_desc))
                                    .setButton(port.getString(R.string.rs_text_galois_go_setting),
                                        ShootFragPortGoSettingsDialogAction(port, dialog)
                                    ).setCloseCallback(ShootFragPortCancelStep4(port)).show()
                                // The manual dialog, if one is shown, is closed on every path
                                // except the final one that enables connecting.
                                port.manualDialog?.dismiss2()
                                return@launch
                            } else {
                                // Step 3 means the OS is new enough but the device check failed,
                                // and the connect-enabled flag is left as it was.
                                port.digModel.setStep(3)
                                ToastUtil.showDialogToast(port.getString(R.string.rs_text_galois_not_support_direct_connect))
                                port.manualDialog?.dismiss2()
                            }
                        } else {
                            // Step 2 covers versions at or below 1.0.288, since "1.0.288" itself
                            // compares as 0.
                            port.digModel.setStep(2)
                            //系统版本低-连接失败
                            ToastUtil.showDialogToast(port.getString(R.string.rs_text_galois_please_update_os))
                            port.manualDialog?.dismiss2()
                        }
                    } else {
                        // The device is already on camera Wi-Fi, so the same notice is shown with
                        // its own go-settings and close callbacks, which behave like the ones
                        // above.
                        if (NetWorkUtil.isCameraDevice(port.requireContext())) {
                            val dialog = CommonNoticeDialog1(port.requireContext())
                            dialog.setCancelable(false).setShowCloseIcon(true)
                                .setTitle(port.getString(R.string.rs_text_galois_please_disconnect))
                                .setContent(port.getString(R.string.rs_text_galois_please_disconnect_desc))
                                .setButton(port.getString(R.string.rs_text_galois_go_setting),
                                    ShootFragPortCameraWifiGoSettingsAction(
                                        port,
                                        dialog
                                    )
                                ).setCloseCallback(ShootFragPortCancelStep4Second(port)).show()
                            port.manualDialog?.dismiss2()
                        } else {
                            // This is the only path that turns connecting on. It records step 1
                            // and leaves the manual dialog open.
                            port.projectDataModel.setConnectEnabled(true)
                            port.digModel.setStep(1)
                        }
                    }
                }
            } else {
                // This is the not-connected or no-status case, where p1 is true, so true is stored
                // without starting the connecting flow.
                port.projectDataModel.setConnectEnabled(p1)
            }
        }
    }

    /**
     * Returns a negative, zero or positive result like compareTo. Missing or non-numeric parts
     * count as 0, so "1.0" equals "1".
     */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        // The loop runs to the longer list's length and pads the shorter one, e.g. "1.0.300"
        // against "1.0.288" matches 1 and 0, then 300 beats 288.
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first differing part decides as an integer, e.g. "1.2" against "1.10" is 2
            // against 10, which is negative, unlike a string comparison.
            if (x != y) return x.compareTo(y)
        }
        return 0
    }
}
