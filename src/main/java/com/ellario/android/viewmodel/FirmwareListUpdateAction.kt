/*
 * Action that publishes a finished firmware list to the model's firmware-version holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.RsDeviceSoftware

internal class FirmwareListUpdateAction(
    private val model: GaloisDeviceModel,
    val softwareList: List<RsDeviceSoftware>
) : () -> Unit {
    override fun invoke() {
        // The list is posted as held. It is the same `totalList` that `FirmwareVersionCallback`
        // builds.
        model.accessFirmwareVersionMutable().postValue(softwareList)
    }
}
