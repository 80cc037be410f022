/*
 * Defines a 20 ms tick (1000 / 50) and an origin at -500, -500.
 */
package com.lansaren.android.device.poincare.utils

val intervalMs = 1000 / 50 // 50 Hz
val originX = -500.0f
val originY = -500.0f

class OCTreeManager {
}
