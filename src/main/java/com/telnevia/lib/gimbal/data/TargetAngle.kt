/*
 * Pairs a gimbal axis with a target angle and a flag for whether to wait.
 */
package com.telnevia.lib.gimbal.data

import com.telnevia.lib.gimbal.entity.Axis

data class TargetAngle(var axis: Axis, var angle: Int, var needWait: Boolean = false) {
    /**
     * Declared in the class body rather than the constructor, so it is left out of copy and
     * componentN. The overridden toString, equals and hashCode also ignore it, so two instances
     * that differ only in isDefault are equal.
     */
    internal var isDefault: Boolean = false
        set(value) {
            field = value
        }

    override fun toString(): String {
        return "TargetAngle(axis=$axis, angle=$angle, needWait=$needWait)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TargetAngle) return false

        if (axis != other.axis) return false
        if (angle != other.angle) return false
        if (needWait != other.needWait) return false

        return true
    }

    override fun hashCode(): Int {
        var result = axis.hashCode()
        result = 31 * result + angle.hashCode()
        result = 31 * result + (if (needWait) 1 else 0)
        return result
    }
}
