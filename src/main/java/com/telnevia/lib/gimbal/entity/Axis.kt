/*
 * value is ordinal plus one: PITCH has ordinal 0 and value 1, and COURSE has ordinal 2 and value
 * 3.
 */
package com.telnevia.lib.gimbal.entity

import androidx.annotation.Keep

/**
 * 云台轴。value为协议中的轴编号，与用户参数的顺序一致：俯仰1、横滚2、航向3
 */
@Keep
enum class Axis(val value: Int) {
    PITCH(1),
    ROLL(2),
    COURSE(3)
}
