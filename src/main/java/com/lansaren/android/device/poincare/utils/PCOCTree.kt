/*
 * Sizing constants, and bitMasks with one byte per bit position, from 1 through 0x80.
 */
package com.lansaren.android.device.poincare.utils

val maxNodes = 100 * 100 * 100
val leafCapacity = maxNodes / 20
val splitFactor = 2
val bufferSize = 2048
val bitMasks = byteArrayOf(1, 2, 4, 8, 16, 32, 64, -128)

class PCOCTree {
}
