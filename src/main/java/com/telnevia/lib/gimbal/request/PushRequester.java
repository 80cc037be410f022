/*
 * Commands sent to the gimbal without waiting for a reply. Two have default bodies that do
 * nothing, so implementations may leave them out.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.data.AppStatus;

/**
 * 主动发出的指令，不需要回包
 */
public interface PushRequester {

    void controlJoystick(boolean fast, int xSpeed, int ySpeed);

    void pushCameraMode(int mode);

    default void pushAppStatus(@NonNull AppStatus status) {
    }

    default void motionControl(int motionFlags, int controlSensitivity, int lowPassLevel) {
    }
}
