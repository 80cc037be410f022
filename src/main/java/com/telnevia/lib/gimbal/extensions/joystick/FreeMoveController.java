/*
 * Joystick free-move contract: initialize answers through a BoolCallback, move takes an active
 * flag with yaw and pitch speeds, and reverse is a get/set flag.
 */
package com.telnevia.lib.gimbal.extensions.joystick;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.callback.BoolCallback;

/**
 * 摇杆自由移动控制
 */
public interface FreeMoveController {
    void initialize(@NonNull BoolCallback callback);

    boolean isReverseEnabled();

    void setReverseEnabled(boolean reverseEnabled);

    void move(boolean active, int yawSpeed, int pitchSpeed);

    void reset();
}
