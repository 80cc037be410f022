/*
 * Fetches the firmware version of the single component chosen by firmwareType, and reads it back
 * from the device cache under the same type. Gimbal types share request 20, keyboard and camera
 * types share 21, and Bluetooth uses 35. Icon library, USB hub and remote use 67, with the type
 * passed as the argument. Setting goes through addSetValue, which queues nothing here.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

class FirmwareVersionRequester internal constructor(
    device: GimbalDevice,
    val firmwareType: Firmware.Type
) : BaseExtensionRequester<FirmwareVersion, Any?>(device) {
    override fun addGetRequests(requestBuilder: GeneralParamsRequesterBuilder) {
        // Any type not listed adds no request, but the builder is still executed by the base get.
        when (firmwareType) {
            Firmware.Type.GIMBAL -> requestBuilder.addRequest(GetRequest(20))
            Firmware.Type.DUAL_CHIP_GIMBAL -> requestBuilder.addRequest(GetRequest(20))
            Firmware.Type.KEYBOARD -> requestBuilder.addRequest(GetRequest(21))
            Firmware.Type.PANASONIC -> requestBuilder.addRequest(GetRequest(21))
            Firmware.Type.SONY->requestBuilder.addRequest(GetRequest(21))
            Firmware.Type.CANON->requestBuilder.addRequest(GetRequest(21))
            Firmware.Type.BLUETOOTH -> requestBuilder.addRequest(GetRequest(35))
            Firmware.Type.ICON_LIBRARY -> requestBuilder.addRequest(
                GetRequest(
                    67,
                    Firmware.Type.ICON_LIBRARY
                )
            )
            Firmware.Type.USB_HUB -> requestBuilder.addRequest(
                GetRequest(
                    67,
                    Firmware.Type.USB_HUB
                )
            )
            Firmware.Type.REMOTE -> requestBuilder.addRequest(
                GetRequest(
                    67,
                    Firmware.Type.REMOTE
                )
            )
            else -> {}
        }
    }

    /**
     * Open hook for subclasses; with this empty body, set executes a builder that has nothing
     * queued.
     */
    open fun addSetValue(requestBuilder: GeneralParamsRequesterBuilder, value: Int) {

    }

    override fun addSetRequests(requestBuilder: GeneralParamsRequesterBuilder, newData: Any?) {
        // newData must be a non-null Number: null throws NullPointerException and any other type
        // throws ClassCastException. For example, 3.7 becomes 3.
        addSetValue(requestBuilder, (newData as Number?)!!.toInt())
    }

    override fun hasCache(): Boolean {
        // The cache is checked per firmware type, so a version cached for GIMBAL does not satisfy
        // a KEYBOARD requester.
        return Gimbal.instance.getRealCache(device).getFirmwareVersion(firmwareType) != null
    }

    override fun createParams(): FirmwareVersion {
        return Gimbal.instance.getRealCache(device).getFirmwareVersion(firmwareType)!!
    }
}
