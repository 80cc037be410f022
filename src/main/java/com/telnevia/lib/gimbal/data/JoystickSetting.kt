package com.telnevia.lib.gimbal.data

/**
 * 遥杆参数设置
 * @property courseReverse 航向轴 遥杆 反转设置
 * @property courseSpeed 航向轴 遥杆 速度
 * @property pitchReverse 俯仰轴 遥杆 反转设置
 * @property pitchSpeed 俯仰轴 遥杆 速度
 */
data class JoystickSetting(var courseReverse: Int, var courseSpeed: Int, var pitchReverse: Int, var pitchSpeed: Int) : Cloneable {
    /**
     * Object.clone makes a field copy; all four Int fields, so edits to the copy never reach the
     * source.
     */
    @Throws(ClassCastException::class, CloneNotSupportedException::class)
    public override fun clone(): JoystickSetting {
        return super.clone() as JoystickSetting
    }
}
