/*
 * Timer tick that collects the storage and battery values from the model and hands them to
 * `DeviceInfoTickAction` through `postWrapped`. Storage is read first, then battery, and each
 * `get()` finishes before the action is built.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DeviceStorage
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.RSTimer

internal class DeviceInfoTimerCallback(private val model: GaloisDeviceModel) : RSTimer.Callback {
    override fun onTick() {
        try {
            // If either `get()` throws, the catch below logs it and nothing is posted for this
            // tick.
            val deviceStorage: DeviceStorage? = model.storageFuture().get()
            val battery: Int? = model.batteryFuture().get()
            postWrapped(DeviceInfoTickAction(model, deviceStorage, battery))
        } catch (t: Throwable) {
            // The catch also covers `postWrapped`, so a failed post is logged rather than ending
            // the tick with an error.
            RsLog.loge("deviceInfo timer error ${t.message}")
        }
    }
}
