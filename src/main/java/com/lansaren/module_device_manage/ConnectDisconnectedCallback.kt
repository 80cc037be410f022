/*
 * Continues a device switch once the old device has disconnected. It first publishes a FAILED
 * result for the old device on both its per-type LiveData and the in-use LiveData. It then
 * publishes STARTED for the new type and scan result, and only then starts the new connection
 * through DeviceVModel.connectDevice.
 */
package com.lansaren.module_device_manage

import android.content.Context
import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State

class ConnectDisconnectedCallback(
    private val result: ConnectResult,
    private val type: DeviceType,
    private val model: ScanResultModel,
    private val context: Context?
) : DisconnectedCallback {
    /**
     * Runs once the previous device is disconnected; the old type and the in-use device are marked
     * FAILED before the new type goes STARTED.
     */
    override fun onSuccess(id: String) {

        // The FAILED copy keeps the old type and device info, so observers of that type can still
        // tell which device dropped.
        val failed = ConnectResult(State.FAILED, result.deviceType, result.deviceInfo)
        DeviceVModel.getConnectResultLiveData(result.deviceType).setValue(failed)
        DeviceVModel.mutableInUsedDevice.setValue(failed)
        DeviceVModel.getConnectResultLiveData(type).setValue(ConnectResult(State.STARTED, type))
        // The pending device is marked as not yet bound, which is the false flag, so it carries
        // only the type and scan result.
        DeviceVModel.mutableConnectingDevice.setValue(
            ConnectResult(
                State.STARTED,
                type,
                DeviceInfo(false, type, model)
            )
        )
        // The new connection starts only after every state above is set; context may be null and
        // is passed on unchanged.
        DeviceVModel.connectDevice(type, model, context)
    }
}
