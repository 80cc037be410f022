/*
 * Immutable pair of zoom type and speed with data-class equality.
 */
package com.telnevia.lib.gimbal.data

data class ZoomState(val type: Int, val speed: Int) {
}
