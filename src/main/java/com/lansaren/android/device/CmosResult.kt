/*
 * Outcomes of reading CMOS info: not read, an error, or the resolution mode that was found.
 */
package com.lansaren.android.device

enum class CmosResult{
    /**
     * 未获取cmos信息
     */
    DEFAULT,
    /**
     * 获取cmos信息错误
     */
    ERROR,
    /**
     * 处于千万模式
     */
    TEN_MILLION,
    /**
     * 处于两千万模式
     */
    TWENTY_MILLION,
    /**
     * 两种模式混用
     */
    MIX
}
