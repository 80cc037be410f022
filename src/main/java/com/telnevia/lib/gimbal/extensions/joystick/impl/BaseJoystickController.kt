/*
 * Base for joystick controllers bound to one gimbal device; it gives subclasses a main-looper
 * Handler, that device's requester provider and the shared Gimbal instance.
 */
package com.telnevia.lib.gimbal.extensions.joystick.impl

import android.os.Handler
import android.os.Looper
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.request.RequesterProvider
import com.telnevia.lib.gimbal.transport.GimbalDevice

abstract class BaseJoystickController(val device: GimbalDevice) {
    val handler = Handler(Looper.getMainLooper())
    val requesterProvider: RequesterProvider = Gimbal.getInstance().getRequesterProvider(device)
    val gimbal = Gimbal.getInstance()
}
