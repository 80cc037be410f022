/*
 * Holds the debug parameters for pan shooting: capture style, focus style, fixed focus distance,
 * shoot delay and an optional manual exposure time. Each new instance takes its shoot style, and
 * in fixed-focus mode its focus distance, from CaptureGlobal in init. from() builds a new instance
 * with another's five fields, and apply() copies those fields into this one. Callers test the
 * style through isNormalTake and isFrameTake. reset returns to the declared defaults.
 */
package com.lansaren.android.model

import com.lansaren.android.capture.CaptureGlobal

/**
 * 环拍模式调试参数页面的设置项
 */
class PanShootDebugSetting {

    companion object {
        /**
         * 使用拍照
         */
        const val SHOOT_STYLE_SHOOT = "使用拍照"

        /**
         * 使用截图
         */
        const val SHOOT_STYLE_SCREEN_SHOOT = "使用截图"

        /**
         * 使用抽帧
         */
        const val SHOOT_STYLE_FRAME = "使用抽帧"

        /**
         * 固定焦距
         */
        const val AF_STYLE_FIX = "固定焦距"

        /**
         * 自动对焦
         */
        const val AF_STYLE_AUTO = "自动对焦"


        /**
         * The new instance's init reads CaptureGlobal first. Copying the five fields afterwards
         * overwrites those values.
         */
        fun from(panShootDebugSetting: PanShootDebugSetting): PanShootDebugSetting {
            return PanShootDebugSetting().also {
                it.shootStyle = panShootDebugSetting.shootStyle
                it.afStyle = panShootDebugSetting.afStyle
                it.focusDistance = panShootDebugSetting.focusDistance
                it.shootDelay = panShootDebugSetting.shootDelay
                it.SENSOR_EXPOSURE_TIME = panShootDebugSetting.SENSOR_EXPOSURE_TIME
            }
        }
    }

    /**
     * 拍照模式
     * SHOOT_STYLE_SHOOT  使用拍照
     * SHOOT_STYLE_SCREEN_SHOOT  使用截图
     */
    var shootStyle: String = SHOOT_STYLE_SCREEN_SHOOT

    /**
     * 对焦模式
     * AF_STYLE_FIX 固定焦距
     * AF_STYLE_AUTO 自动对焦
     */
    var afStyle: String = AF_STYLE_AUTO

    /**
     * 固定焦距的对焦距离
     */
    var focusDistance: Float = -1f

    /**
     * 拍摄延迟
     */
    var shootDelay: Long = -1L

    /**
     * 拓展字段，手动设置曝光时间
     */
    var SENSOR_EXPOSURE_TIME: Long? = null

    init {
        CaptureGlobal.run {
            // Property initializers run before this block, so this replaces the SCREEN_SHOOT
            // default; SHOOT_STYLE_SHOOT is never chosen here.
            shootStyle = if (isPanFrameShootEnabled()) SHOOT_STYLE_FRAME else SHOOT_STYLE_SCREEN_SHOOT
            val mfValue = getPanShootFocusType()
            // Only an "mf" focus type sets focusDistance; any other type leaves it at -1f. afStyle
            // is not changed here and stays AF_STYLE_AUTO.
            if (mfValue.type == "mf") {
                focusDistance = mfValue.mfValue
            }
        }
    }

    /**
     * Copies the same five fields as from(), but in place, so existing references to this object
     * see the new values.
     */
    fun apply(panShootDebugSetting: PanShootDebugSetting) {
        this.shootStyle = panShootDebugSetting.shootStyle
        this.afStyle = panShootDebugSetting.afStyle
        this.focusDistance = panShootDebugSetting.focusDistance
        this.shootDelay = panShootDebugSetting.shootDelay
        this.SENSOR_EXPOSURE_TIME = panShootDebugSetting.SENSOR_EXPOSURE_TIME
    }

    /**
     * 是否适用拍照模式
     */
    fun isNormalTake(): Boolean {
        // With the screen-shot style, both isNormalTake and isFrameTake return false.
        return shootStyle == SHOOT_STYLE_SHOOT
    }

    /**
     * 是否适用抽帧模式
     */
    fun isFrameTake(): Boolean {
        return shootStyle == SHOOT_STYLE_FRAME
    }

    /**
     * 重置无固定焦距版本
     */
    fun reset() {
        // Restores the declared defaults, not the values init reads from CaptureGlobal, so a frame
        // style or fixed focus distance set at construction is lost.
        this.shootStyle = SHOOT_STYLE_SCREEN_SHOOT
        this.afStyle = AF_STYLE_AUTO
        this.focusDistance = -1f
        this.shootDelay = -1L
        this.SENSOR_EXPOSURE_TIME = null
    }

    override fun toString(): String {
        // SENSOR_EXPOSURE_TIME is not included in this text.
        return "$shootStyle $afStyle 拍摄延迟=${shootDelay} 固定焦距=${focusDistance}"
    }
}
