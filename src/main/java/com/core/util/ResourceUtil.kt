package com.core.util

/**
 * 资源相关
 */
object ResourceUtil {
}
