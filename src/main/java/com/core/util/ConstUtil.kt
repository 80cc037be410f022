/*
 * Declares enums naming time and memory units, each listed from smallest to largest, with no
 * conversion factors attached.
 */
package com.core.util

/**
 * 常用、全局常量设置
 */
object ConstUtil {
    /*************************   时间单位   *************************/

    enum class TimeUnit {
        MSEC,
        SEC,
        MIN,
        HOUR,
        DAY
    }


    /*************************   内存单位   *************************/

    enum class MemoryUnit {
        BYTE,
        KB,
        MB,
        GB
    }
}
