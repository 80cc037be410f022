/*
 * A single read-only flag that callers check before using a property.
 */
package com.telnevia.lib.gimbal.property

/**
 * 可判断设备是否支持的属性
 */
interface Supportable {
    val isSupported: Boolean
}
