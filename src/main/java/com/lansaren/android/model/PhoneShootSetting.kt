/*
 * Mutable settings for phone shooting: the point-range re-shoot check and whether its information
 * is shown, the professional mode switch, and the scan mode, which defaults to quick scan.
 */
package com.lansaren.android.model

class PhoneShootSetting {
    /**
     * 是否进行点位范围重拍检测
     */
    var checkPointRange: Boolean = false

    /**
     * 是否显示点位范围检测的信息
     */
    var isShowCheckPointRange: Boolean = false

    /**
     * 专业模式开关
     *  - true：可用专业模式
     *  - false: 专业模式不可用（默认为此）
     */
    var professionalModeEnable: Boolean = false

    /**
     * 扫图模式：快速扫图、完整扫图，默认为快速扫图
     */
    var scanMode: ScanMode = ScanMode.QUICK_SCAN

    /**
     * Each mode carries its own Int code, 1 for quick and 2 for complete scan, separate from its
     * ordinal.
     */
    enum class ScanMode(val value: Int) {
        QUICK_SCAN(1),
        COMPLETE_SCAN(2)
    }
}
