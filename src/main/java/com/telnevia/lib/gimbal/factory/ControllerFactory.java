/*
 * Hands out the three joystick motion controllers for a GimbalDevice. Each getter is annotated
 * non-null, so callers receive a controller for every device they pass.
 */
package com.telnevia.lib.gimbal.factory;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.extensions.joystick.AutoMoveController;
import com.telnevia.lib.gimbal.extensions.joystick.FreeMoveController;
import com.telnevia.lib.gimbal.extensions.joystick.SingleTimeMoveController;
import com.telnevia.lib.gimbal.transport.GimbalDevice;

/**
 * 控制器工厂
 */
public interface ControllerFactory {
    @NonNull
    AutoMoveController getAutoMoveController(@NonNull GimbalDevice device);

    @NonNull
    FreeMoveController getFreeMoveController(@NonNull GimbalDevice device);

    @NonNull
    SingleTimeMoveController getSingleTimeMoveController(@NonNull GimbalDevice device);
}
