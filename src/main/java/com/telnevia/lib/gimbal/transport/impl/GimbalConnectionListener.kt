/*
 * Follows one device's connection lifecycle. State 2 creates a parser chosen by protocol type.
 * State 3 stops the parser and cancels pending requests for the device. State 4 removes the
 * connection from the map. Every state, including any other value, is forwarded to observers. When
 * the data channel opens, a background task waits, sends a model-specific command, then collects
 * version and other get requests into one batch, based on what the firmware properties support.
 */
package com.telnevia.lib.gimbal.transport.impl

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.parse.AkParser
import com.telnevia.lib.gimbal.parse.DataParser
import com.telnevia.lib.gimbal.parse.ResponseParser
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.params.CommandSender
import com.telnevia.lib.gimbal.transport.ConnectionListener
import com.telnevia.lib.gimbal.transport.GimbalDevice

class GimbalConnectionListener(private val gimbal: Gimbal,
                               private val device: GimbalDevice) : ConnectionListener {
    private var parser: DataParser? = null

    override fun getDevice(): GimbalDevice = device

    override fun onDataChannelOpen() {
        // The work runs on the executor so the sleep does not block the caller. The open event on
        // the last line is dispatched right away, before any of these queries go out.
        gimbal.executorService.execute {
            // A fixed 500 ms pause before the first command is sent on the newly opened channel.
            Thread.sleep(500)
            if (device.properties.model == "G6 Plus") {
                // Only sent for the "G6 Plus" model.
                CommandSender().sendRepeatedly(2, device, "A5 5A 03 55", null)
            }
            val firmwareProperty = device.properties.firmwareProperty
            // One builder collects every request below so that they are all executed together by
            // the single buildAndExecGet at the end.
            val requesterBuilder = Gimbal.getInstance().getRequesterProvider(device).generalRequestBuilder
            if (firmwareProperty.isKeyboardMultiFirmware) {
                requesterBuilder.addRequest(GetRequest(58))
            }
            // 云台、键盘、遥控器、蓝牙等固件版本号
            if (firmwareProperty.supportFirmwareVersionRead(Firmware.Type.KEYBOARD) ||
                firmwareProperty.supportFirmwareVersionRead(Firmware.Type.REMOTE)) {
                requesterBuilder.addRequest(GetRequest(21))
            }
            if (firmwareProperty.supportFirmwareVersionRead(Firmware.Type.BLUETOOTH)) {
                requesterBuilder.addRequest(GetRequest(35))
            }
            if (firmwareProperty.supportFirmwareVersionRead(Firmware.Type.ICON_LIBRARY)) {
                // Id 67 can be added twice; the firmware type argument is what distinguishes the
                // icon library request from the USB hub request.
                requesterBuilder.addRequest(GetRequest(67, Firmware.Type.ICON_LIBRARY))
            }
            if (firmwareProperty.supportFirmwareVersionRead(Firmware.Type.USB_HUB)) {
                requesterBuilder.addRequest(GetRequest(67, Firmware.Type.USB_HUB))
            }
            if (firmwareProperty.supportFirmwareVersionRead(Firmware.Type.GIMBAL)) {
                requesterBuilder.addRequest(GetRequest(20))
            }
            if (device.properties.model == "PocketV2") {
                requesterBuilder.addRequest(GetRequest(5))
                requesterBuilder.addRequest(GetRequest(4))
            }
            // This runs even when no condition added a request, in which case the requester gets
            // an empty list.
            requesterBuilder.buildAndExecGet()
        }
        gimbal.internalObservable.dispatchDataChannelOpen(device)
    }

    override fun onConnectionStateChange(state: Int) {
        when (state) {
            2 -> {
                // Protocol type 2 uses AkParser; every other value uses ResponseParser.
                parser = if (device.properties.protocolType == 2) {
                    AkParser(gimbal, device)
                } else {
                    ResponseParser(gimbal, device)
                }
            }
            3 -> {
                // If state 3 arrives before any state 2, the parser is null and only the pending
                // requests are cancelled.
                parser?.stop()
                gimbal.requestProcessor.cancelFor(device)
            }
            // This drops the entry that onConnectionCreated put into the map.
            4 -> gimbal.connectionMap.remove(device.id)
        }
        // Observers are notified only after the local handling above is done.
        gimbal.internalObservable.dispatchConnectionStateChange(device, state)
    }

    override fun onConnectFailed() {
        gimbal.internalObservable.dispatchConnectFailed(device)
    }
}
