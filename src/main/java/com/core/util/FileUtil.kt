package com.core.util

/**
 * 文件操作的工具类
 */
object FileUtil {
}
