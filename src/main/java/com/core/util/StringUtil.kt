package com.core.util

/**
 * 字符串相关
 */
object StringUtil {
}
