package com.core.util

/**
 * 全面屏的边缘处理相关
 */
object NotchUtil {
}
