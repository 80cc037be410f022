/*
 * Lists a panorama quality check outcome: passing or failure kind.
 */
package com.lansaren.android.algorithm

enum class PanoramaQualityCheckResult {
    OK,
    // 电机故障
    HorizentalMotorError,
    VerticalMotorError,
    // 其他错误
    OtherError
}
