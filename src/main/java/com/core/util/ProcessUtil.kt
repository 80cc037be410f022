package com.core.util

/**
 * 进程相关
 */
object ProcessUtil {
}
