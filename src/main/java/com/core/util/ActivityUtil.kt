package com.core.util

/**
 * Activity相关
 */
object ActivityUtil {
}
