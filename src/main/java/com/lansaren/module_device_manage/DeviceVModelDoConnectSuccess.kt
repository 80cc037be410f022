/*
 * Runs after a connection to a device succeeds and publishes the device according to its bind
 * status. It calls queryBindStatus on the type's device manager and handles the answer inside
 * postWrapped, writing only to DeviceVModel's shared LiveData. A false status publishes a FAILED
 * ConnectResult for the type, drops the device if it is the one connecting, and raises the
 * not-bound event. Any other status records the device in history and publishes it as both
 * connected and in use.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.project.UserCenter
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State

/**
 * desc   : 处理连接成功后的逻辑
 *
 */
internal class DeviceVModelDoConnectSuccess(
    private val deviceType: DeviceType,
    private val scanResultModel: ScanResultModel,
) : () -> Unit {
    override fun invoke() {
        // model refers to the same object as scanResultModel, so the deviceId set below also
        // changes the instance passed to the constructor.
        var model = scanResultModel

        //先判断当前设备是否有绑定关系
        DeviceVModel.instance.getDeviceManager(deviceType)
            .queryBindStatus(model, { sn, bindStatus ->
                postWrapped {
                    // Only a non-empty serial replaces deviceId. A null or empty one leaves the
                    // existing id.
                    if (null != sn && sn.isNotEmpty()) {
                        model.deviceId = sn
                    }
                    // Only an explicit false takes the not-bound path, and every other value is
                    // handled as bound.
                    if (bindStatus == false) {
                        //设备未绑定
                        val connectResult = ConnectResult(
                            state = State.FAILED,
                            deviceType = deviceType,
                            rsException = RsException(30007, "device not bind"),
                            deviceInfo = DeviceInfo(
                                scanResultModel = model,
                                deviceType = deviceType,
                                connected = false
                            )
                        )
                        val connectResultMutableLiveData =
                            DeviceVModel.instance.getConnectResultLiveData(deviceType)
                        // Matches the connecting device by bssId or by displayName. With no
                        // connecting device the right side is null, so a model whose bssId is null
                        // still matches and disconnect is called.
                        if (model.bssId == DeviceVModel.instance.mutableConnectingDevice.value?.deviceInfo?.scanResultModel?.bssId ||
                            model.displayName == DeviceVModel.instance.mutableConnectingDevice.value?.deviceInfo?.scanResultModel?.displayName
                        ) {
                            //当前的设备未绑定，就错误的，更新下连接状态，并且把之前的监听给移除了
                            DeviceVModel.instance.disconnect(connectResult)
                            DeviceVModel.instance.mutableConnectingDevice.value = null
                        }
                        // The FAILED result reaches the type's observers after any disconnect and
                        // clearing above.
                        connectResultMutableLiveData.value = connectResult
                        val deviceInfo = DeviceInfo(
                            scanResultModel = model,
                            deviceType = deviceType,
                            connected = true
                        )
                        // The not-bound event reports SUCCESS with connected = true, unlike the
                        // FAILED result published just before it.
                        deviceInfo.deviceBindStatus = bindStatus
                        DeviceVModel.instance.mutableNotBindDevice.value = ConnectResult(
                            state = State.SUCCESS,
                            deviceType = deviceType,
                            deviceInfo = deviceInfo
                        )

                    } else {
                        //记录到本地，否则下次走不进这个逻辑
                        DeviceVModel.instance.getDeviceManager(deviceType).connectWithHistory(
                                model,
                                UserCenter.instance.uid ?: "",
                                null
                            )
                        RsLog.logConnection("onConnectSuccess $model add to history")

                        // success callback
                        val deviceInfo = DeviceInfo(
                            scanResultModel = model,
                            deviceType = deviceType,
                            connected = true
                        )
                        deviceInfo.deviceBindStatus = bindStatus
                        val connectResult = ConnectResult(
                            state = State.SUCCESS,
                            deviceType = deviceType,
                            deviceInfo = deviceInfo
                        )
                        // The connecting device is set to the result here and to null at the end,
                        // so observers active at that moment see the success before it is cleared.
                        DeviceVModel.instance.mutableConnectingDevice.value = connectResult
                        // For POINCARE the in-use device is replaced only when the current one is
                        // not SUCCESS, so an already connected device stays in use. Every other
                        // type always replaces it.
                        if (deviceType == DeviceType.POINCARE) {
                            // 设备上是否能够设置？会不会优先走到这里？
                            if (DeviceVModel.instance.mutableInUsedDevice.value?.state != State.SUCCESS) {
                                // 直接走设备
                                DeviceVModel.instance.mutableInUsedDevice.value = connectResult
                            }
                        } else {
                            DeviceVModel.instance.mutableInUsedDevice.value = connectResult
                        }
                        DeviceVModel.instance.mutableConnectingDevice.value = null
                        // The per-type result is published last, after the in-use and connecting
                        // values are updated.
                        DeviceVModel.instance.getConnectResultLiveData(deviceType).value = connectResult
                    }
                }
            })
    }
}
