package com.core.util

/**
 * 键盘相关
 */
object KeyboardUtil {
}
