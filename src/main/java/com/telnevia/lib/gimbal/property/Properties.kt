/*
 * Gathers one gimbal model's capabilities: numeric category, series and protocol identifiers,
 * model names, and one property object per feature, all built with defaults when a Properties is
 * created. clone uses Object.clone through Cloneable, so the copy shares the same nested property
 * objects, and a change inside one also shows through the other. Only reassigning a var field,
 * such as model or electricityProperty, stays local to the copy.
 */
package com.telnevia.lib.gimbal.property

import androidx.annotation.Keep

@Keep
open class Properties : Cloneable {

    /**
     * 机型大类
     */
    var category = 0

    /**
     * 机型系列
     */
    var series = 0

    /**
     * 协议类型
     */
    var protocolType = 0

    var model = ""

    /**
     * 官方名称
     */
    var officialModel = ""

    /**
     * Unlike the other feature objects this one is a var, so it can be replaced wholesale, for
     * example on a clone, without affecting the source.
     */
    var electricityProperty = ElectricityProperty()

    val motorStrengthProperty = MotorStrengthProperty()

    val autoMotorStrengthProperty = AutoAdaptionMotorStrengthProperty()

    /**
     * 自定义马达强度档位属性
     */
    val customMotorStrengthProperty = CustomMotorStrengthProperty()

    val joystickControlProperty = JoystickControlProperty()

    val joystickRollControlProperty = JoystickRollControlProperty()

    val cameraConnectionProperty = CameraConnectionProperty()

    val followModeProperty = PropertyGroup()

    val triggerKeyConfigProperty = PropertyGroup()

    val modeKeyConfigProperty = ModeKeyConfigProperty()

    val rotateSpecifiedAngleProperty = Property()

    val autoRotationProperty = AutoRotationProperty()

    val joystickSettingProperty = Property()

    val horizontalCalibrationProperty = Property()

    val followSettingProperty = Property()

    val shootingSceneProperty = ShootingSceneProperty()

    /**
     * 延时拍摄功能支持
     */
    val timelapsePathProperty = Property()

    /**
     * 默认模式支持开关机快速进入
     */
    val defaultModeGimbalPowerOnProperty = Property()

    /**
     * 固件属性
     */
    val firmwareProperty = FirmwareProperty()

    val gimbalModePowerOnProperty = PropertyGroup()

    val autoSceneProperty = Property()

    public override fun clone(): Properties {
        return super.clone() as Properties
    }
}
