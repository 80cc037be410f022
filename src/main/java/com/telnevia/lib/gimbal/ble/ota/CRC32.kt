/*
 * Computes a CRC incrementally: update folds bit-reversed bytes into a running register with the
 * 0x4c11db7 polynomial, and value reverses and inverts that register without changing it, so it
 * can be read between updates.
 */
package com.telnevia.lib.gimbal.ble.ota

class CRC32 {
    /**
     * Starts as all ones and is never reset, so one instance covers one data stream.
     */
    private var crc = -0x1

    fun update(buffer: ByteArray, length: Int) {
        for (k in 0 until length) {
            crc = crc xor (reverseByte(buffer[k].toInt()) shl 24)
            for (m in 8 downTo 1) {
                val b: Int = if (crc and -0x80000000 != 0) {
                    (crc shl 1) xor 0x4c11db7
                } else {
                    crc shl 1
                }
                crc = b
            }
        }
    }

    val value: Int
        get() = reverseWord(crc).inv()

    private fun reverseByte(b: Int): Int {
        return reverseBits(b, 8)
    }

    private fun reverseWord(b: Int): Int {
        return reverseBits(b, 32)
    }

    /**
     * Example: reverseBits(0x01, 8) gives 0x80; bits above bitCount are ignored, so sign-extended
     * negative bytes reverse correctly.
     */
    private fun reverseBits(b: Int, bitCount: Int): Int {
        var result = 0
        var x = b
        for (i in 0 until bitCount) {
            if (x and 0x01 == 1) {
                result = result or (1 shl (bitCount - 1 - i))
            }
            x = x shr 1
        }
        return result
    }

    companion object
}
