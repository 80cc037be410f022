/*
 * Splits a byte stream into frames that start with either the 0xA5 0x5A or the 0x55 0xAA header,
 * checks each frame's CRC and passes the rebuilt frame bytes to the Splitter callbacks. feed walks
 * the bytes through a chain of nullable fields, filling the first empty one, so the order of the
 * null checks is the frame layout. Once the second CRC byte is known, verifyAndDispatch rebuilds
 * the frame with buildFrameArray, compares CRCs and calls reset. State lives across feed calls, so
 * one instance serves one stream.
 */
package com.telnevia.lib.gimbal.parse

import android.util.Log
import cn.wandersnail.commons.util.MathUtils
import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.util.CommandUtils

/**
 * 通用分帧器
 *
 */
internal class AltFrameParser(gimbal: Gimbal) : Splitter<ByteArray>(gimbal) {
    private var headByte1: Byte? = null
    private var headByte2: Byte? = null
    private var byte3: Byte? = null
    private var byte4: Byte? = null
    private var dataLength: Int? = null
    private var byte6: Byte? = null
    private var byte7: Byte? = null
    private var byte8: Byte? = null
    private var dataByte = byteArrayOf()

    fun feed(array: ByteArray) {
        // In byte mode a partial frame carries over to the next call, and only a chunk that begins
        // with a header drops it. In the other mode every call starts clean, so a frame split
        // across two calls is lost.
        if (gimbal.config.isParseByBytes) {
            // 按字节解析时，只有收到帧头才重置
            if (array.size >= 2
                && (array[0] == (-91).toByte() && array[1] == 90.toByte()
                        || array[0] == 85.toByte() && array[1] == (-86).toByte())
            ) {
                reset()
            }
        } else {
            reset()
        }
        for (innerByte in array) {
            var curByte = innerByte
            if (headByte1 == null) {
                // Start byte 0: 0xA5 or 0x55
                if (curByte == (-91).toByte() || curByte == 85.toByte()) {
                    headByte1 = curByte
                }
                continue
            }

            // If the byte after 0xA5 or 0x55 does not finish that header but is itself 0xA5 or
            // 0x55, it becomes the new first byte; any other byte clears the header and the search
            // starts again.
            if (headByte2 == null) {
                if (headByte1 == (-91).toByte() && curByte == 90.toByte()) {
                    headByte2 = curByte
                } else if (headByte1 == 85.toByte() && curByte == (-86).toByte()) {
                    headByte2 = curByte
                } else if (curByte == (-91).toByte() || curByte == 85.toByte()) {
                    headByte1 = curByte
                } else {
                    headByte1 = null
                }
                // A byte that does not complete the header may itself start a new header.
                continue
            }

            if (byte3 == null) {
                byte3 = curByte
                continue
            }
            if (byte4 == null) {
                byte4 = curByte
                continue
            }

            if (dataLength == null) {
                //空指令（byte3为0，byte4为3或8）的特殊处理
                val emptyCommand = byte3 == 0.toByte() && (byte4 == 3.toByte() || byte4 == 8.toByte())
                // For a 0x55 0xAA frame with byte3 0 and byte4 3 or 8, the first byte after byte4
                // is kept in byte6 and becomes the length, and the byte after it is consumed
                // without being stored. For example, 55 AA 00 03 02 xx d1 d2 gives length 2 and
                // data d1 d2.
                if (emptyCommand && headByte1 == 85.toByte() && headByte2 == (-86).toByte()) {
                    if (byte6 == null) {
                        byte6 = curByte
                        continue
                    }
                    curByte = byte6!!
                }
                // Masking with 0xff reads the length as unsigned, so 0xFF gives 255 data bytes
                // instead of -1.
                dataLength = curByte.toInt() and 0xff
                continue
            }

            // A length of 0 skips this step, so the next byte goes straight to byte7.
            if (dataByte.size < dataLength!!) {
                this.dataByte = dataByte.copyOf(dataByte.size + 1)
                this.dataByte[this.dataByte.size - 1] = curByte
                continue
            }

            // In the empty-command case only one CRC byte is read from the stream. byte8 is then
            // taken from the second byte of a 0xFFFF-seeded CRC over the rebuilt frame, and the
            // frame finishes one byte early.
            if (byte7 == null) {
                byte7 = curByte
                //空指令（byte3为0，byte4为3或8）的特殊处理
                if (byte3 != 0.toByte() || (byte4 != 3.toByte() && byte4 != 8.toByte())) {
                    continue
                }
                if (headByte1 != 85.toByte()) {
                    continue
                }
                if (headByte2 != (-86).toByte()) {
                    continue
                }
                //补充校验byte8
                byte8 = 0
                //特殊情况需要单独获取crc
                val crcArray = buildFrameArray()

                val crcBytes = MathUtils.numberToBytes(
                    false,
                    MathUtils.calcCRC_CCITT_0xFFFF(crcArray.copyOfRange(2, crcArray.size - 2)).toLong(),
                    2
                )
                curByte = crcBytes[1]
            } else if (byte8 != null) {
                continue
            }

            // For any other frame, the byte after byte7 is the second CRC byte and completes the
            // frame.
            byte8 = curByte
            //完整的帧
            verifyAndDispatch()
        }
    }

    private fun verifyAndDispatch() {
        //完整的帧
        val frameArray = buildFrameArray()

        val crcArray = frameArray.copyOfRange(2, frameArray.size - 2)
        // 0xA5 0x5A frames use the XModem CRC and 0x55 0xAA frames use the 0xFFFF-seeded one. Both
        // cover the frame minus the two header bytes and the two trailing CRC bytes.
        val crc: Int = if (headByte1 != null && headByte1 == (-91).toByte() && headByte2 != null && headByte2 == 90.toByte()) {
            //CRC校验方式1
            MathUtils.calcCRC_CCITT_XModem(crcArray)
        } else {
            //CRC校验方式2
            MathUtils.calcCRC_CCITT_0xFFFF(crcArray)
        }

        val crcBytes = byteArrayOf(byte7!!, byte8!!)
        val headerCrc = CommandUtils.bytesToInt(false, *crcBytes) and 0xFFFF
        val resultString = StringUtils.toHex(frameArray)
        gimbal.logger.log(Log.VERBOSE, "组包结果：$resultString")
        if (crc == headerCrc) {
            dispatchSuccess(frameArray)
        } else {
            dispatchError("校验失败: $resultString")
        }
        // The state is cleared whether the check passed or failed, so the next byte is searched
        // for a header.
        reset()
    }

    private fun buildFrameArray(): ByteArray {
        // The header is 5 bytes, or 6 when byte6 is set, plus 2 CRC bytes. For example, length 4
        // without byte6 gives 11 bytes, with data at 5..8 and the CRC at 9 and 10.
        val headBytesLength = if (byte6 == null) {
            7
        } else {
            8
        }
        val frameArray = ByteArray(headBytesLength + dataLength!!)
        frameArray[0] = headByte1!!
        frameArray[1] = headByte2!!
        frameArray[2] = byte3!!
        frameArray[3] = byte4!!
        frameArray[4] = dataLength!!.toByte()
        if (byte6 != null) {
            frameArray[5] = 0
        }
        if (dataLength!! > 0) {
            System.arraycopy(dataByte, 0, frameArray, if (byte6 == null) 5 else 6, dataByte.size)
        }
        frameArray[frameArray.size - 2] = byte7!!
        frameArray[frameArray.size - 1] = byte8!!
        return frameArray
    }

    private fun reset() {
        headByte1 = null
        headByte2 = null
        byte3 = null
        byte4 = null
        dataLength = null
        byte6 = null
        byte7 = null
        byte8 = null
        dataByte = byteArrayOf()
    }
}
