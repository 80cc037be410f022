package com.telnevia.lib.gimbal.parse

/**
 * 需要接收处理的数据包
 *
 */
class Frame : Cloneable {
    /**
     * Object.clone is shallow, so a clone shares the data and contentBytes arrays with the
     * original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 同步字节0，固定为0xA5
     */
    var syncByte0: Byte = 0
    var syncByte1: Byte = 0
    var type: Byte = 0
    var subType: Byte = 0
    var category = 0
    var dataLength = 0
    var flag: Byte = 0
    /**
     * dataLen is the parsed data size, taken from byte7 and byte8. dataLength instead comes from
     * sourceId and the low bits of flags.
     */
    var dataLen = 0
    var data = byteArrayOf()
    var crc = 0
    var ackRequired = false

    /**
     * 包含的完整字节内容
     */
    var contentBytes = byteArrayOf()

    /**
     * The parsers' names for the same contents: the whole frame, the data and its parsed size.
     */
    val rawBytes: ByteArray get() = contentBytes
    val payload: ByteArray get() = data
    val payloadLength: Int get() = dataLen
}
