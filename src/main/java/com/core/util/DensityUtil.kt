package com.core.util

/**
 * dp、sp 转换为 px 的工具类
 */
object DensityUtil {
}
