/*
 * Snapshot action that pushes one storage and battery reading into the model's device resource.
 * The timer callback builds it and passes it to `postWrapped`.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DeviceResource
import com.lansaren.android.device.DeviceStorage

internal class DeviceInfoTickAction(
    private val model: GaloisDeviceModel,
    private val storage: DeviceStorage?,
    private val battery: Int?
) :
    () -> Unit {
    override fun invoke() {
        // Either value may be null. It is wrapped as given, so observers must handle a missing
        // storage or battery reading.
        model.accessDeviceResourceMutable().postValue(DeviceResource(storage, battery))
    }
}
