/*
 * Stateless helpers for building and decoding gimbal commands. They remap axis indices by device
 * series, model and cached gimbal firmware version, and convert numbers to and from bytes through
 * MathUtils. They also format command keys, rewrite four specific hex prefixes, and append or
 * parse space-separated hex byte strings. sha256 returns a digest and falls back to zero bytes
 * instead of throwing.
 */
package com.telnevia.lib.gimbal.util

import android.util.Log

import cn.wandersnail.commons.util.MathUtils

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal object CommandUtils {
    /** The object itself, as some callers name it. */
    val instance get() = this

    fun resolveAxisIndex(device: GimbalDevice, axisIndex: Int): Int {
        // A missing cached version becomes 0, which counts as below 1026, so a "G6 Plus" without
        // one gets swapped axes.
        val gimbalVersion = Gimbal.instance.getRealCache(device)
            .getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0
        val properties = device.properties
        var mAxisIndex = axisIndex
        // series 7 and "G6 Plus" from firmware 1026 on keep the axis order; others swap axes 2 and 3
        if (properties.series != 7 && (properties.model != "G6 Plus" || gimbalVersion < 1026)) {
            if (axisIndex == 3) {
                mAxisIndex = 2
            } else if (axisIndex == 2) {
                mAxisIndex = 3
            }
        }
        return mAxisIndex
    }

    /**
     * Returns the next free offset so writes can chain; dest must hold destPos+length bytes or
     * arraycopy throws.
     */
    fun writeNumberBytes(
        src: Number,
        isBigEndian: Boolean,
        dest: ByteArray,
        destPos: Int,
        length: Int
    ): Int {
        // toLong drops fractions, e.g. 2.7 is written as 2.
        val mBytes = MathUtils.numberToBytes(isBigEndian, src.toLong(), length)
        System.arraycopy(mBytes, 0, dest, destPos, length)
        return destPos + length
    }

    fun bytesToInt(isBigEndian: Boolean, vararg bytes: Byte): Int {
        val value =
            MathUtils.bytesToNumber<Int>(isBigEndian, Int::class.javaPrimitiveType!!, *bytes)
        return value!!.toInt()
    }

    /**
     * Example: (1, 5, 3) gives "1::5::setParams"; action 2 or any unlisted value gives getParams.
     */
    fun formatCommandKey(type: Int, cmdInt: Int, actionType: Int): String {
        return "$type::$cmdInt::${
            when (actionType) {
                0 -> "push"
                1, 3 -> "setParams"
                else -> "getParams"
            }
        }"
    }

    fun mapCmdPrefix(cmdPrefix: String): String {
        return when (cmdPrefix) {
            "A5 5A 01 08" -> "A5 5A 01 06"
            "A5 5A 00 08" -> "A5 5A 00 06"
            "A5 5A 02 08" -> "A5 5A 02 06"
            "A5 5A 02 0D" -> "A5 5A 02 0E"
            else -> cmdPrefix
        }
    }

    fun appendHexByte(prefixCmd: String, byteValue: Int?): String {
        // Keeps only the low byte and pads to two lowercase digits: 300 gives "2c", 10 gives "0a",
        // null gives "00".
        var byteString = Integer.toHexString((byteValue ?: 0) and 0xff)
        if (byteString.length < 2) {
            byteString = "0$byteString"
        }
        return "$prefixCmd $byteString"
    }

    fun parseHexBytes(s: String, count: Int): ByteArray {
        val projectCmdBytes = ByteArray(count)
        try {
            // Collapses runs of spaces so splitting yields one token per byte.
            val content = s.trim { it <= ' ' }.replace(" +".toRegex(), " ")
            val parts = content.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Bytes parsed before an error are kept; fewer tokens or a non-hex token leaves the
            // rest 0, and extra tokens are ignored; "ff" becomes -1.
            for (index in projectCmdBytes.indices) {
                projectCmdBytes[index] = parts[index].toInt(16).toByte()
            }
        } catch (e: Exception) {
            Gimbal.instance.logger.log(Log.ERROR, "格式错误:getCmdPrefix转换失败", e)
        }
        return projectCmdBytes
    }

    fun sha256(bytes: ByteArray): ByteArray {
        return try {
            java.security.MessageDigest.getInstance("SHA-256").digest(bytes)
        } catch (e: Exception) {
            // Thirty-two bytes is the SHA-256 digest length.
            ByteArray(32)
        }
    }

    fun bytesToShort(isBigEndian: Boolean, vararg bytes: Byte): Short {
        val value = MathUtils.bytesToNumber<Short>(isBigEndian, Short::class.javaPrimitiveType!!, *bytes)
        return value!!.toShort()
    }
}
