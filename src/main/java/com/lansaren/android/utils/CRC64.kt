/*
 * Computes a 64-bit CRC behind java.util.zip.Checksum, using a 256-entry table built once from a
 * fixed constant. The stored value is kept inverted between updates, so single-byte and block
 * updates can be mixed and give the same result. The companion can also restore a checksum from
 * bytes. It combines checksums of two adjacent blocks without rereading them, by squaring 64-row
 * GF(2) matrices that advance a CRC past runs of zero bytes.
 */
package com.lansaren.android.utils

import java.util.zip.Checksum

/**
 * CRC-64 算法
 */
class CRC64(private var crc: Long = 0) : Checksum {

    companion object {
        private val crcTable = LongArray(256)

        /**
         * Each entry is its byte index shifted right eight times, with the constant XORed in
         * whenever the bit shifted out is 1, so an update handles a whole byte in one lookup.
         */
        init {
            var i = 0
            while (i < 256) {
                var part = i.toLong()
                var j = 0
                while (j < 8) {
                    val value = (part and 1L).toInt()
                    part = if (value == 1) part ushr 1 xor -0x3693a86a2878f0beL else part ushr 1
                    j++
                }
                crcTable[i] = part
                i++
            }
        }

        fun combine(summ1: CRC64, summ2: CRC64, len: Long): CRC64 {
            // An empty second block changes nothing, so the first checksum comes back as a new
            // object.
            if (len == 0L) return CRC64(summ1.value)
            val even = LongArray(64)
            val odd = LongArray(64)
            odd[0] = -0x3693a86a2878f0beL
            var run = 1L
            for (i in 1 until 64) {
                odd[i] = run
                run = run shl 1
            }
            // odd starts as the one-zero-bit operator: row 0 is the constant and row i is bit i-1.
            // Squaring gives two bits in even, then four bits in odd, and the loop's first
            // squaring reaches one byte.
            squareMatrix(even, odd)
            squareMatrix(odd, even)
            var l1 = summ1.value
            val l2 = summ2.value
            var dataLen = len
            // Walks the byte count from its lowest bit, squaring the arrays in turn, and applies
            // the operator wherever the bit is set. For len 3 (binary 11) it applies the one-byte
            // and then the two-byte operator, so the first CRC moves past three zero bytes before
            // it is XORed with the second.
            do {
                squareMatrix(even, odd)
                if (dataLen and 1 == 1L) l1 = gf2MatrixTimes(even, l1)
                if (dataLen ushr 1 == 0L)
                    break
                dataLen = dataLen ushr 1
                squareMatrix(odd, even)
                if (dataLen and 1 == 1L) l1 = gf2MatrixTimes(odd, l1)
                dataLen = dataLen ushr 1
            } while (dataLen != 0L)
            return CRC64(l1 xor l2)
        }

        /**
         * Reads the first 8 bytes as a big-endian value, so shorter arrays throw.
         */
        fun fromBytes(b: ByteArray): CRC64 {
            var crc: Long = 0
            for (shift in 0..7) {
                crc = crc shl 8 xor (b[shift].toLong() and 0xffL)
            }
            return CRC64(crc)
        }

        /**
         * 合并两个 CRC
         */
        fun combine(crc1: Long, crc2: Long, len: Long): Long {
            // Same steps as the object overload above, on raw values; len is the second block's
            // length in bytes.
            var len = len
            var crc1 = crc1
            if (len == 0L) return crc1
            val even = LongArray(64)
            val odd = LongArray(64)
            odd[0] = -0x3693a86a2878f0beL
            var run = 1L
            for (i in 1 until 64) {
                odd[i] = run
                run = run shl 1
            }
            squareMatrix(even, odd)
            squareMatrix(odd, even)
            do {
                squareMatrix(even, odd)
                if (len and 1 == 1L) crc1 = gf2MatrixTimes(even, crc1)
                if (len ushr 1 == 0L)
                    break
                len = len ushr 1
                squareMatrix(odd, even)
                if (len and 1 == 1L) crc1 = gf2MatrixTimes(odd, crc1)
                len = len ushr 1
            } while (len != 0L)
            return crc1 xor crc2
        }

        /**
         * dst must be a different array from src, because src is still read while dst is written.
         */
        private fun squareMatrix(dst: LongArray, src: LongArray) {
            for (i in 0..63) {
                dst[i] = gf2MatrixTimes(src, src[i])
            }
        }

        /**
         * XORs the row for each set bit of vec, lowest bit first; ushr lets a negative vec reach
         * zero and stop.
         */
        private fun gf2MatrixTimes(mat: LongArray, vec: Long): Long {
            var vec = vec
            var sum: Long = 0
            var index = 0
            while (vec != 0L) {
                if (vec and 1 == 1L) {
                    sum = sum xor mat[index]
                }
                vec = vec ushr 1
                index++
            }
            return sum
        }
    }

    override fun getValue(): Long = crc

    override fun reset() {
        crc = 0
    }

    override fun update(b: Int) {
        updateByte((b and 0xFF).toByte())
    }

    override fun update(b: ByteArray, off: Int, len: Int) {
        var i = off
        var total = len
        while (total > 0) {
            updateByte(b[i])
            i++
            total--
        }
    }

    fun updateByte(b: Byte) {
        // Inverts to get the raw register, does one table step, then inverts back, matching
        // updateBytes byte for byte.
        crc = crcTable[(b.toLong() xor crc.inv()).toInt() and 0xFF] xor (crc.inv() ushr 8)
        crc = crc.inv()
    }

    fun updateBytes(b: ByteArray, length: Int) {
        crc = crc.inv()
        var i = 0
        var total = length
        while (total > 0) {
            crc = crcTable[(b[i].toLong() xor crc).toInt() and 0xFF] xor (crc ushr 8)
            i++
            total--
        }
        crc = crc.inv()
    }
}
