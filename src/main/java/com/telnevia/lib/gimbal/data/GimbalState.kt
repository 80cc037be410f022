/*
 * Holds one status report from the gimbal: follow mode, the three axis angles, battery level and
 * time-lapse state, where the -1 defaults mark values not given, plus a task type that is set
 * after construction from the TASK_TYPE constants.
 */
package com.telnevia.lib.gimbal.data

import java.util.Objects

/**
 * 云台状态，这个是连上云台之后，云台主动回传的状态<br/>
 * @property followMode 跟随方式
 * @property courseAngle 航向轴角度
 * @property rollAngle 横滚轴角度
 * @property pitchAngle 俯仰轴角度
 * @property batLevel 电池电量
 */
class GimbalState @JvmOverloads constructor(
        val followMode: Int = -1,
        val courseAngle: Float, val rollAngle: Float, val pitchAngle: Float,
        val batLevel: Int = -1, val timelapsePhotographyState: Int = -1
) {
    companion object {
        const val TASK_TYPE_NONE = 0
        const val TASK_TYPE_TIMELAPSE_PHOTOGRAPHY = 1
        const val TASK_TYPE_AUTO_ROTATION = 2
        const val TASK_TYPE_PANORAMA = 3
        const val TASK_TYPE_PANORAMA_SUPER_WIDE_ANGLE = 4
        const val TASK_TYPE_AUTO_SENCE = 5
    }

    //当前的任务类型
    var taskType = TASK_TYPE_NONE

    /**
     * Compares all six constructor values but not taskType, so two reports that differ only in
     * task type count as equal; hashCode hashes the same six fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GimbalState) return false
        return batLevel == other.batLevel &&
                courseAngle == other.courseAngle &&
                rollAngle == other.rollAngle &&
                pitchAngle == other.pitchAngle &&
                followMode == other.followMode &&
                timelapsePhotographyState == other.timelapsePhotographyState
    }

    override fun hashCode(): Int {
        return Objects.hash(batLevel, courseAngle, rollAngle, pitchAngle, followMode, timelapsePhotographyState)
    }
}
