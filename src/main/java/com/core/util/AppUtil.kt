/*
 * Declares an empty nested AppInfo type with no fields or methods.
 */
package com.core.util

/**
 * App相关
 */
object AppUtil {
    class AppInfo
}
