/*
 * Extends Property with an isLegacy flag, true by default, and two nested Property objects created
 * per instance.
 */
package com.telnevia.lib.gimbal.property

class AutoRotationProperty : Property() {
    /**
     * 是否是旧的自动旋转风格.
     * true：可配置转动方式、时间等。
     * false: 仅可配置转动角度。
     */
    var isLegacy = true

    /**
     * 是否支持录制模式下自动旋转的拍照功能
     */
    val timingTakePhoto = Property()

    val takePhotoWaitDuration = Property()
}
