package com.core.util

/**
 * 状态栏
 */
object StatusBarUtil {

}
