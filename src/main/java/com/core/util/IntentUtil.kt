package com.core.util

/**
 * Intent相关
 */
object IntentUtil {
}
