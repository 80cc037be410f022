package com.core.util

/**
 * 图片相关
 */
object ImageUtil {
}
