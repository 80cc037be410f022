/*
 * Describes one physical key press: type takes one of the KEY constants, and isLongClick defaults
 * to a short press.
 */
package com.telnevia.lib.gimbal.data

/**
 * 点击物理按键
 * @property type 哪一个按键按下事件
 * @property isLongClick 标识按键长按，还是短按
 */
data class KeyClick @JvmOverloads constructor(
        val type: Int,
        val isLongClick: Boolean = false
) {
    companion object {
        const val KEY_RECORD = 0
        const val KEY_KNOB = 1
        const val KEY_MODE = 2
        const val KEY_CONTROL = 3
        const val KEY_SWITCH_SCREEN = 4
    }
}
