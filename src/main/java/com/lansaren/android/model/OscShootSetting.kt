/*
 * Mutable option holder whose booleans start false except clearCameraPhotoEnable, with
 * countDownTime at 10 and exposeLevel at NORMAL (value 2).
 */
package com.lansaren.android.model

class OscShootSetting {
    var checkPointRange = false
    var isShowCheckPointRange = false
    var countDownEnable = false
    var countDownTime = 10
    var exposeLevel = ExposeLevel.NORMAL
    var professionalModeEnable = false
    var clearCameraPhotoEnable = true

    enum class ExposeLevel(val value: Int) {
        DARK(1), NORMAL(2), LIGHT(3)
    }
}
