package com.telnevia.lib.gimbal.data

import androidx.annotation.Keep

/**
 * 延时摄影的实时状态：两轴的当前点位、当前角度、物理角度、剩余时间，以及已拍/总张数
 */
@Keep
data class TimelapsePhotographyVariable(
    var courseCurrentPoint: Int = 0,
    var pitchCurrentPoint: Int = 0,
    var courseCurrentAngle: Int = 0,
    var pitchCurrentAngle: Int = 0,
    var coursePhysicsAngle: Int = 0,
    var pitchPhysicsAngle: Int = 0,
    var courseRemainTime: Int = 0,
    var pitchRemainTime: Int = 0,
    var photosTaken: Int = 0,
    var photosTotal: Int = 0
)
