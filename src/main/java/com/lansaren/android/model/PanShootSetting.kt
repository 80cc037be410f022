/*
 * Mutable holder of switches and parameters for pan shooting, such as point-range re-shoot checks,
 * picture quality, professional and wide-angle modes, HD shooting, video preview and countdown
 * shooting. It has no logic, and each field keeps its declared default until a caller sets it.
 */
package com.lansaren.android.model

class PanShootSetting {
    /**
     * 是否进行点位范围重拍检测
     */
    var checkPointRange: Boolean = false

    /**
     * 是否显示点位范围检测的信息
     */
    var isShowCheckPointRange: Boolean = false

    /**
     * 是否可用画质设置
     */
    var hdSettingEnable: Boolean = true

    /**
     * 是否可用专业模式
     */
    var professionalModeEnable: Boolean = false

    /**
     * 是否可用广角模式
     */
    var wideCameraEnable: Boolean = false

    /**
     * 是否可用高清拍摄
     */
    var hdShootEnable: Boolean = false

    /**
     * 是否有高清拍摄
     */
    var hasHDShoot: Boolean = false

    var videoPreviewEnable: Boolean = true

    /**
     * 是否允许延时拍摄
     */
    var countDownEnable: Boolean = true

    /**
     * 延时拍摄的延时时间
     */
    var countDownTime: Int = 10

    /**
     * 点云数据是否完整检测
     */
    var completeScanEnable: Boolean = true

    /**
     * 倒计时拍摄引导是否显示
     */
    var countdownGuideEnable: Boolean = true
}
