/*
 * Builds gimbal joystick controllers for a device. Each call returns a new controller wrapping the
 * given GimbalDevice. Only the auto-move case inspects the device, choosing between two
 * implementations by a supported property. Free-move and single-time-move controllers are created
 * for every device.
 */
package com.telnevia.lib.gimbal.factory.provider

import com.telnevia.lib.gimbal.extensions.joystick.AutoMoveController
import com.telnevia.lib.gimbal.extensions.joystick.FreeMoveController
import com.telnevia.lib.gimbal.extensions.joystick.SingleTimeMoveController
import com.telnevia.lib.gimbal.extensions.joystick.impl.AutoMoveControllerImpl
import com.telnevia.lib.gimbal.extensions.joystick.impl.RotateAngleAutoMoveControllerImpl
import com.telnevia.lib.gimbal.extensions.joystick.impl.FreeMoveControllerImpl
import com.telnevia.lib.gimbal.extensions.joystick.impl.SingleTimeMoveControllerImpl
import com.telnevia.lib.gimbal.factory.ControllerFactory
import com.telnevia.lib.gimbal.transport.GimbalDevice

class DefaultControllerFactory : ControllerFactory {

    override fun getAutoMoveController(device: GimbalDevice): AutoMoveController {
        // run makes the device the receiver, so isPropertySupported and properties resolve on it,
        // and this is the device passed to either constructor.
        device.run {
            // Devices that support the rotate-specified-angle property get
            // RotateAngleAutoMoveControllerImpl. All other devices fall back to AutoMoveControllerImpl.
            return if (isPropertySupported(properties.rotateSpecifiedAngleProperty)) {
                RotateAngleAutoMoveControllerImpl(this)
            } else {
                AutoMoveControllerImpl(this)
            }
        }
    }

    override fun getFreeMoveController(device: GimbalDevice): FreeMoveController {
        return FreeMoveControllerImpl(device)
    }

    override fun getSingleTimeMoveController(device: GimbalDevice): SingleTimeMoveController {
        return SingleTimeMoveControllerImpl(device)
    }

}
