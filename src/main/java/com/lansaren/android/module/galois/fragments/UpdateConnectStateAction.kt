/*
 * When invoked, reconnects to the most recently modified GALOIS device in history, or opens Wi-Fi
 * settings when history is empty. Before connecting, a numeric version comparison sets the
 * direct-connection flag on the scan result. The connect call runs in the fragment's lifecycle
 * scope. After it returns, the reconnect dialog shows a connecting progress state, refreshes, and
 * closes three seconds later.
 */
package com.lansaren.android.module.galois.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.module_device_manage.DeviceVModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class UpdateConnectStateAction(private val port: ShootFragPort) : () -> Unit {

    override fun invoke() {
        launchConnect()
    }


    private fun launchConnect() {
        // The newest entry is chosen by scanResultModel.modifyTime; maxWithOrNull yields null for
        // an empty list, which leads to the Wi-Fi settings branch.
        val historyList = DeviceVModel.instance.getDeviceHistory(DeviceType.GALOIS).deviceInfoList
        val deviceInfo = historyList.maxWithOrNull { o1, o2 ->
            o1.scanResultModel.modifyTime.compareTo(o2.scanResultModel.modifyTime)
        }
        val fragment: Fragment = port
        if (deviceInfo == null) {
            NetWorkUtil.openWifiSettings(fragment.requireContext())
        } else {
            // The coroutine is cancelled if the fragment is destroyed, so the dialog steps after
            // connect are then skipped.
            fragment.lifecycleScope.launch {
                DeviceVModel.instance.connect(
                    deviceInfo.deviceType,
                    deviceInfo.scanResultModel.apply {
                        // Unknown firmware counts as "1.0"; only versions after 1.0.288 connect directly
                        isDirect = isNewerThan(
                            port.deviceModelOf.sectionVModel.value
                                ?.shootDeviceInfo?.versionOS
                                ?: "1.0", "1.0.288"
                        )
                    },
                    port.requireActivity()
                )
                port.reconnectDialog?.setButtonWithProgress(
                    fragment.getString(com.lansaren.android.module.galois.R.string.rs_text_galois_connecting),
                    true,
                    { }
                )
                port.reconnectDialog?.refresh()
                delay(3000L)
                port.reconnectDialog?.dismiss2()
            }
        }
    }

    private fun isNewerThan(version: String, base: String): Boolean {
        // Each dot-separated part keeps only its leading digits, and a part with none counts as 0,
        // so "1.0.3b" becomes [1, 0, 3].
        val a = version.split('.').map { it.takeWhile { c -> c.isDigit() }.toIntOrNull() ?: 0 }
        val b = base.split('.').map { it.takeWhile { c -> c.isDigit() }.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            // The first differing part decides and a missing part counts as 0, so "1.1" beats
            // "1.0.288" but "1.0.3" does not; equal versions return false.
            if (x != y) return x > y
        }
        return false
    }

}
