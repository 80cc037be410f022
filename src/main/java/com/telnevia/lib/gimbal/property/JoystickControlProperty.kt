package com.telnevia.lib.gimbal.property

class JoystickControlProperty : Property() {

    /**
     * 俯仰轴遥杆控制速度与视频画面中心跪地效果的映射关系不通用.
     * 由于部分支持 V2 标准的机型无论 IMU 如何, 都会保持一致的映射规则,
     * 为了与之对应, 当前机型在各个 IMU 下的俯仰表现将变得不一致
     */
    var isPitchSameAsVb2 = false

    /**
     * Default 2000, held as a Long like transmitFrequency.
     */
    var keepZeroSendingDuration = 2000L

    /**
     * 定时发送指令的时间间隔
     */
    var transmitFrequency = 70L
}
