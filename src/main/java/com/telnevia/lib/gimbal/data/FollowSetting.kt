package com.telnevia.lib.gimbal.data

/**
 * 跟随参数设置
 * @property courseDead 航向轴 死区
 * @property courseSpeed 航向轴 速度
 * @property pitchDead 俯仰轴 死区
 * @property pitchSpeed 俯仰轴 速度
 * @property rollDead 横滚轴 死区
 * @property rollSpeed 横滚轴 跟随速度
 */
data class FollowSetting @JvmOverloads constructor(
        var courseDead: Int, var courseSpeed: Int,
        var pitchDead: Int, var pitchSpeed: Int,
        var rollDead: Int = 0, var rollSpeed: Int = 0
) : Cloneable {
    /**
     * Shallow copy through Object.clone; every field is an Int, so the copy changes independently
     * of the source.
     */
    @Throws(ClassCastException::class, CloneNotSupportedException::class)
    public override fun clone(): FollowSetting {
        return super.clone() as FollowSetting
    }
}
