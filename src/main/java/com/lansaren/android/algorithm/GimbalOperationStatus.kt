/*
 * Lists gimbal states, which are normal, upper or lower motor fault, or misplaced phone, with
 * integer codes 0 to 3.
 */
package com.lansaren.android.algorithm

enum class GimbalOperationStatus(value: Int) {
    /**
     * 正常状态
     * */
    RIGHT(0),

    /**
     * 上电机故障
     * */
    UPPER_MOTOR_ERROR(1),

    /**
     * 下电机故障
     * */
    LOWER_MOTOR_ERROR(2),

    /**
     * 手机放置错误
     * */
    PHONE_PLACEMENT_MISTAKE(3),

}
