package com.core.util

/**
 * 照片相关
 */
object PhotoUtil {
}
