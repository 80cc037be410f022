/*
 * Drives the gimbal from joystick speeds. initialize reads device parameters in one batched get
 * request and reports the result to a BoolCallback. move sends yaw and pitch speeds over the push
 * requester, negating each axis from cached user parameters 11 and 10 unless reversing is off.
 * reset sends a single set request. The reverse flag is plain instance state that
 * setReverseEnabled writes and move reads.
 */
package com.telnevia.lib.gimbal.extensions.joystick.impl

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.callback.BoolCallback
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.extensions.joystick.FreeMoveController
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal class FreeMoveControllerImpl(device: GimbalDevice) : BaseJoystickController(device), FreeMoveController {
    private var reverseEnabled = true

    override fun initialize(callback: BoolCallback) {
        // Without connection state 2 the callback gets false at once and no request is sent.
        if (device.gimbalConnectionState != 2) {
            callback.onCall(false)
        } else {
            val builder = requesterProvider.generalRequestBuilder
            // Protocol type 0 reads parameter 28 alone; any other type batches parameters 5 and 4
            // into the same get.
            val getRequest = if (device.properties.protocolType == 0) {
                GetRequest(28)
            } else {
                builder.addRequest(GetRequest(5))
                GetRequest(4)
            }
            builder.addRequest(getRequest)
            builder.setCallback(InitResultCallback(callback))
            builder.buildAndExecGet()
        }
    }

    override fun isReverseEnabled(): Boolean {
        return reverseEnabled
    }

    override fun move(active: Boolean, yawSpeed: Int, pitchSpeed: Int) {
        // Calls are dropped silently when the device is not in state 2.
        if (device.gimbalConnectionState == 2) {
            val cache: Cache = Gimbal.getInstance().getCache(device)
            var dx = yawSpeed
            var dy = pitchSpeed
            // The speeds are sent unchanged while reversing is disabled.
            if (reverseEnabled) {
                //未读取到参数或参数大于0时反转方向
                dx = if (cache.getUserParam(11) != null) {
                    // Example: param 11 = 1 with yawSpeed 30 sends -30, while param 0 keeps 30.
                    if (cache.getUserParam(11)!! > 0) -dx else dx
                } else {
                    -dx
                }
                //计算pitch
                dy = if (cache.getUserParam(10) != null) {
                    if (cache.getUserParam(10)!! > 0) -dy else dy
                } else {
                    -dy
                }
            }
            requesterProvider.pushRequester.controlJoystick(active, dx, dy)
        }
    }

    override fun reset() {
        val builder = requesterProvider.generalRequestBuilder
        builder.addRequest(SetRequest(55, 2))
        builder.buildAndExecSet()
    }

    override fun setReverseEnabled(reverseEnabled: Boolean) {
        this.reverseEnabled = reverseEnabled
    }

    /**
     * Maps the batch outcome to a boolean; the response contents are not inspected.
     */
    internal class InitResultCallback(private val callback: BoolCallback) : GeneralParamsRequesterBuilder.Callback {
        override fun onFail(list: List<ResponseEvent>?) {
            callback.onCall(false)
        }

        override fun onSuccess(responses: List<ResponseEvent>) {
            callback.onCall(true)
        }
    }
}
