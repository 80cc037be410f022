/*
 * Splits a byte stream into frames with the 0xA5 0x5A header and turns each one into a Frame. feed
 * fills a chain of nullable fields in fixed order: sync bytes, type, subType, sourceId, flags,
 * byte6, two length bytes, then the data and two CRC bytes. finishFrame fills a Frame, rebuilds
 * its raw bytes, checks the XModem CRC, dispatches the success or error callback and then resets.
 * Partial frames persist between feed calls, so each instance belongs to one stream.
 */
package com.telnevia.lib.gimbal.parse

import android.util.Log
import cn.wandersnail.commons.util.MathUtils
import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.util.CommandUtils

/**
 * 分帧器
 *
 */
internal class FrameParser(gimbal: Gimbal) : Splitter<Frame>(gimbal) {
    /**
     * 同步字节0，固定为0xA5
     */
    private var syncByte0: Byte? = null

    /**
     * 同步字节1，固定为0x5A
     */
    private var syncByte1: Byte? = null

    /**
     * type 类型字节
     */
    private var type: Byte? = null

    /**
     * subType 子类型字节
     */
    private var subType: Byte? = null

    /**
     * sourceId 与flags低5位一起组成2字节的数据长度
     */
    private var sourceId: Byte? = null

    /**
     * flags 低5位为数据长度的一部分，高3位为数据类别
     */
    private var flags: Byte? = null

    /**
     * byte6 标志字节
     */
    private var byte6: Byte? = null

    /**
     * byte7 数据长度的第一个字节
     */
    private var byte7: Byte? = null

    /**
     * byte8 数据长度的第二个字节
     */
    private var byte8: Byte? = null

    /**
     * 数据
     */
    private var dataByte = byteArrayOf()

    /**
     * crc第一个字节
     */
    private var crcByte1: Byte? = null

    /**
     * crc第二个字节
     */
    private var crcByte2: Byte? = null

    /**
     * 数据长度
     */
    private var dataLength = 0

    fun feed(array: ByteArray) {
        // In byte mode a frame can span several calls and is dropped only when a chunk starts with
        // A5 5A. Otherwise every call starts a new frame.
        if (gimbal.config.isParseByBytes) {
            // 按字节解析时，只有收到帧头才重置
            if (array.size >= 2 && array[0] == (-91).toByte() && array[1] == 90.toByte()) {
                reset()
            }
        } else {
            reset()
        }
        for (curByte in array) {
            if (syncByte0 == null) {
                // Start byte 0: 0xA5
                if (curByte == (-91).toByte()) {
                    syncByte0 = curByte
                }
                continue
            }
            // Start byte 1: 0x5A
            if (syncByte1 == null) {
                // 验证同步头的第二个字节是否为0x5A，如果不是，则重置
                if (syncByte0 == (-91).toByte() && curByte == 90.toByte()) {
                    syncByte1 = curByte
                } else {
                    // A mismatching byte may itself start a new header.
                    syncByte0 = if (curByte == (-91).toByte()) curByte else null
                }
            } else if (type == null) {
                type = curByte
            } else if (subType == null) {
                subType = curByte
            } else if (sourceId == null) {
                sourceId = curByte
            } else if (flags == null) {
                flags = curByte
            } else if (byte6 == null) {
                byte6 = curByte

            } else if (byte7 == null) {
                byte7 = curByte
            } else if (byte8 == null) {
                byte8 = curByte
                val bytes = byteArrayOf(byte7!!, byte8!!)
                // The data length comes only from byte7 and byte8. The length packed into sourceId
                // and flags is used only by finishFrame.
                dataLength = CommandUtils.bytesToInt(false, *bytes)
            } else if (dataByte.size < dataLength) {
                this.dataByte = dataByte.copyOf(dataByte.size + 1)
                this.dataByte[this.dataByte.size - 1] = curByte
            } else if (crcByte1 == null) {
                crcByte1 = curByte
            } else if (crcByte2 == null) {
                crcByte2 = curByte
                // 完整的数据帧
                finishFrame()
            }
        }
    }

    private fun finishFrame() {
        val bean = Frame().apply {
            syncByte0 = this@FrameParser.syncByte0!!
            syncByte1 = this@FrameParser.syncByte1!!
            type = this@FrameParser.type!!
            subType = this@FrameParser.subType!!
            // For flags 0xA3 the category is 0xA0 shr 5 = 5, and the low bits 0x03 join sourceId
            // to give Frame.dataLength.
            category = (flags!!.toInt() and 0xE0) shr 5 // 高3位，数据类别
            dataLength = CommandUtils.bytesToInt(false, sourceId!!, (flags!!.toInt() and 0x1F).toByte())
            flag = byte6!!
            dataLen = this@FrameParser.dataLength
            data = dataByte
            val crcBytes = byteArrayOf(crcByte1!!, crcByte2!!)
            crc = CommandUtils.bytesToInt(false, *crcBytes) and 0xFFFF
            // A subType of 0xFF marks a frame that expects an acknowledgement.
            ackRequired = (subType!!.toInt() and 0xFF) == 0xFF
            // The 9 header bytes, the data and the 2 CRC bytes make 11 + dataLen.
            contentBytes = ByteArray(11 + dataLen)

            val head = byteArrayOf(
                syncByte0!!,
                syncByte1!!,
                type!!,
                subType!!,
                sourceId!!,
                flags!!,
                byte6!!,
                byte7!!,
                byte8!!
            )
            System.arraycopy(head, 0, contentBytes, 0, head.size)
            System.arraycopy(dataByte, 0, contentBytes, head.size, dataLen)
            contentBytes[contentBytes.size - 2] = crcByte1!!
            contentBytes[contentBytes.size - 1] = crcByte2!!
            // The local crc is computed from the bytes between the sync bytes and the CRC, while
            // this.crc is the value received in the frame.
            val crc = MathUtils.calcCRC_CCITT_XModem(
                contentBytes.copyOfRange(
                    2,
                    contentBytes.size - 2
                )
            )
            val resultString = StringUtils.toHex(contentBytes)
            gimbal.logger.log(Log.VERBOSE, "组包结果：$resultString")
            if (crc == this.crc) {
                dispatchSuccess(this)
            } else {
                dispatchError("收到校验失败数据: $resultString")
            }
        }
        // reset assigns new arrays rather than clearing the old ones, so the dispatched Frame
        // keeps its data. reset runs after the callback has returned.
        reset()
    }


    private fun reset() {
        syncByte0 = null
        syncByte1 = null
        type = null
        subType = null
        sourceId = null
        flags = null
        byte6 = null
        byte8 = null
        byte7 = null
        dataByte = byteArrayOf()
        crcByte1 = null
        crcByte2 = null
    }
}
