/*
 * Decides for each device whether its joystick input must be reversed.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.transport.GimbalDevice;

public interface JoystickReverseHandler {
    boolean needReverse(@NonNull GimbalDevice device);
}
