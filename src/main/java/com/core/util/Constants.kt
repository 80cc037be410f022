package com.core.util

/**
 * 常用工具的声明入口类
 */
object Constants {
}
