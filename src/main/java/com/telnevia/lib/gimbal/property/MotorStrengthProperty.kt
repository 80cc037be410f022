package com.telnevia.lib.gimbal.property

/**
 * Three min/max pairs, and each defaults to -100..100.
 */
class MotorStrengthProperty : Property() {

    /**
     * minFllow, maxFollow, minLock, maxLock, minPerTilt, maxPerTilt
     */
    var strengthRange = intArrayOf(-100, 100, -100, 100, -100, 100)
}
