/*
 * Base for push requesters. It keeps the target device, which may be null, and forwards joystick
 * commands for that device to the shared JoystickController instance.
 */
package com.telnevia.lib.gimbal.request.params;

import com.telnevia.lib.gimbal.request.JoystickController;
import com.telnevia.lib.gimbal.request.PushRequester;
import com.telnevia.lib.gimbal.transport.GimbalDevice;

import org.jetbrains.annotations.Nullable;

public abstract class PushRequesterBase implements PushRequester {
    @Nullable
    public final GimbalDevice device;

    public PushRequesterBase(@Nullable GimbalDevice device) {
        this.device = device;
    }

    @Nullable
    public final GimbalDevice getDevice() {
        return device;
    }

    @Override
    public void controlJoystick(boolean fast, int xSpeed, int ySpeed) {
        // The stored device is passed on as it is, null included.
        JoystickController.Companion.getInstance().sendJoystick(device, fast, xSpeed, ySpeed);
    }
}
