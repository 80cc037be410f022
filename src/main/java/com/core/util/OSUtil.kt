package com.core.util

/**
 * 系统相关
 */
object OSUtil {
}
