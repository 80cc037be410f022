/*
 * Describes the selectable capture modes. Each mode is built on demand with a fixed id and a name
 * read from the app's string resources. Id "1" is classic and "2" is professional. Lookup by id
 * and the mode list both go through the two factory functions, so every call returns fresh,
 * unselected instances.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.base.RsBase
import com.ellario.android.viewmodel.R

/**
 * 采集模式信息
 */
data class CaptureMode(
    val id: String,
    val name: String,
    var selected: Boolean
) {

    /**
     * Checks only the id, so the result stays the same when selected changes; data class equality,
     * by contrast, also compares name and selected.
     */
    val isClassic: Boolean
        get() = id == "1"

    companion object {

        /**
         * 经典模式
         */
        fun classicMode(): CaptureMode =
            CaptureMode(
                "1",
                RsBase.application
                    .getString(R.string.rs_text_capture_mode_classic),
                false
            )

        /**
         * 专业模式
         */
        fun professionalMode(): CaptureMode =
            CaptureMode(
                "2",
                RsBase.application
                    .getString(R.string.rs_text_capture_mode_professional),
                false
            )

        /**
         * 根据模式 id 获取对应的模式，未知 id 时返回经典模式
         * @param mode 模式 id
         * @return 对应的模式
         */
        fun off(mode: String): CaptureMode {
            return when (mode) {
                "2" -> {
                    professionalMode()
                }
                else -> {
                    classicMode()
                }
            }
        }

        /**
         * 获取各种拍摄模式列表
         * @return 拍摄模式列表
         */
        fun getCaptureModeList(): List<CaptureMode> {
            // Classic is added first, so index 0 of the returned list is always classic.
            val modeList = mutableListOf<CaptureMode>()
            modeList.add(classicMode())
            modeList.add(professionalMode())
            return modeList
        }
    }
}
