package com.core.util

/**
 * 剪贴板相关
 */
object ClipboardUtil {
}
