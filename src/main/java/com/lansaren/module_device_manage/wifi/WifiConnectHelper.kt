/*
 * Connects to a camera's Wi-Fi hotspot through RsWifiManager and reports the outcome on the main
 * thread. It checks the permission that applies to the OS level and takes the device id from the
 * SSID or the device name. It then starts the connection and arms a 15-second timeout. mainHandler
 * holds only that timeout, so every outcome, and every new connect call, clears it before the
 * stale timeout can fire.
 */
package com.lansaren.module_device_manage.wifi

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.lansaren.android.runOnMainThread
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.wifi.RsWifiManager
import com.calroto.android.permission.RsPermission
import java.util.Locale

object WifiConnectHelper {


    private val mainHandler = Handler(Looper.getMainLooper())

    var enabled = true
        private set

    fun connect(
        activity: Activity,
        deviceName: String,
        ssid: String,
        password: String,
        onSuccess: (deviceId: String) -> Unit,
        onFailure: (e: RsException) -> Unit,
        onCancel: () -> Unit
    ) {

        // Drops any timeout still pending from an earlier connect call.
        mainHandler.removeCallbacksAndMessages(null)

        // The password is masked in the log.
        RsLog.i("WifiConnectHelper connect deviceName:$deviceName, ssid:$ssid, password:***")

        // android13 只用检查NEARBY_WIFI_DEVICES
        val hasPermission =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                RsPermission.getRuntime(activity).hasPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)
            } else {
                RsPermission.getRuntime(activity).hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            }

        if (!hasPermission) {
            RsLog.i("WifiConnectHelper connect permission not granted")
            runOnMainThread {
                onFailure.invoke(RsException(400011, "没有定位权限"))
            }
            return
        }

        // For example, ssid "Lansaren-Camera-7" matches case-insensitively and is used as the id.
        // Ssid "home" with deviceName "LANSAREN-X" falls back to the device name. If neither
        // matches, the id is empty and the unsupported-device failure is reported.
        val finalDeviceID = if (ssid.lowercase(Locale.getDefault()).contains("lansaren-camera")) {
            ssid
        } else if (deviceName.lowercase(Locale.getDefault()).contains("lansaren-")) {
            deviceName
        } else {
            ""
        }

        if (finalDeviceID.isNotEmpty()) {
            var timedOut = false
            RsWifiManager.connect(finalDeviceID, password, "") {
                if (it != null) {
                    runOnMainThread {
                        if (timedOut) return@runOnMainThread
                        mainHandler.removeCallbacksAndMessages(null)
                        // Code 400022 is reported as a user cancel, not as a failure.
                        if (it.code == 400022) {
                            RsLog.i("WifiConnectHelper connect user cancel")
                            onCancel.invoke()
                        } else {
                            onFailure.invoke(it)
                        }
                    }
                } else {
                    runOnMainThread {
                        if (timedOut) return@runOnMainThread
                        mainHandler.removeCallbacksAndMessages(null)
                        onSuccess.invoke(finalDeviceID)
                    }
                }
            }

            // If no connect callback arrives within 15 000 ms, the attempt is reported as a
            // cancel.
            mainHandler.postDelayed(
                {
                    timedOut = true
                    mainHandler.removeCallbacksAndMessages(null)
                    RsLog.i("WifiConnectHelper connect timeout")
                    onCancel.invoke()
                }, 15 * 1000
            )
        } else {
            // 连接失败
            runOnMainThread {
                onFailure.invoke(
                    RsException(
                        -10024,
                        "非支持的设备 SSID"
                    )
                )
            }
        }
    }
}
