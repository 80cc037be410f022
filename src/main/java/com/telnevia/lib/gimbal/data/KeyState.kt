/*
 * Holds one reading of joystick, knob and key-press states in mutable fields, with equality and
 * hashing based on the values of all nine fields.
 */
package com.telnevia.lib.gimbal.data

import java.util.Objects

/**
 * 按键状态
 */
class KeyState {
    /**
     * All fields start at zero or false, so any two new KeyState objects are equal.
     */
    var joystickPitchValue = 0
    var joystickCourseValue = 0
    var knobSpeed = 0
    var isRecKeyPressed = false
    var isKnobKeyPressed = false
    var isModeKeyPressed = false
    var isControlKeyPressed = false
    var isSwitchScreenKeyPressed = false
    var joystickAngle = 0

    /**
     * Returns true only when other is a KeyState and every one of the nine fields matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyState) return false
        return joystickPitchValue == other.joystickPitchValue &&
                joystickCourseValue == other.joystickCourseValue &&
                knobSpeed == other.knobSpeed &&
                isRecKeyPressed == other.isRecKeyPressed &&
                isKnobKeyPressed == other.isKnobKeyPressed &&
                isModeKeyPressed == other.isModeKeyPressed &&
                isControlKeyPressed == other.isControlKeyPressed &&
                isSwitchScreenKeyPressed == other.isSwitchScreenKeyPressed &&
                joystickAngle == other.joystickAngle
    }

    /**
     * Hashes the same nine fields that equals compares, so equal states always have equal hashes;
     * changing a field after the object is stored in a hash set or used as a map key changes its
     * hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            joystickPitchValue,
            joystickCourseValue,
            knobSpeed,
            isRecKeyPressed,
            isKnobKeyPressed,
            isModeKeyPressed,
            isControlKeyPressed,
            isSwitchScreenKeyPressed,
            joystickAngle
        )
    }
}
