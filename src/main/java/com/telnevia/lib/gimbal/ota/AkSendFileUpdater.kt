/*
 * Upgrades a device by reading a firmware file that starts with a two-byte type/version header,
 * packing it into numbered packets and sending them one at a time. Each next packet goes out only
 * after the device acknowledges the previous one. doStart checks and reads the file (header
 * version 0xFE or 0xF1), buildBlocks packs it, and sendDownloadRequest opens the session. Replies
 * go through responseParser into SplitCallback, which moves a numeric state from 1 (request) to 6
 * (blocks) to 11 (end of file), then to 4, or to 18 and 19 (waiting for a finish broadcast or a
 * SHA256 query). The download request, each block and the end message post a Runnable on handler
 * that resends or fails if no reply comes, and the matching reply removes it. The hash from
 * packFirmwarePages is sent only when the device asks for it.
 */
package com.telnevia.lib.gimbal.ota

import android.content.Context
import cn.wandersnail.commons.util.MathUtils
import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.parse.Frame
import com.telnevia.lib.gimbal.parse.FrameParser
import com.telnevia.lib.gimbal.parse.Splitter
import com.telnevia.lib.gimbal.request.RequestSender
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.FirmwareErrorMessages
import java.io.RandomAccessFile
import java.util.Arrays

/**
 * 按块发送固件文件进行升级，并计算SHA256供设备校验。
 */
internal class AkSendFileUpdater(
    context: Context,
    device: GimbalDevice,
    firmware: Firmware
): BaseSendFileUpdater(context, device, firmware) {
    companion object {
        /**
         * consumeAckRetry allows resends while the counter stays below this; the fourth counted
         * error reply ends the upgrade.
         */
        private const val MAX_ACK_TIMEOUT_COUNT = 4
        /**
         * consumeStartRetry is shared by the start and end-of-file timeouts; the first four
         * timeouts resend and the fifth fails.
         */
        private const val MAX_START_TIMEOUT_COUNT = 5
    }
    private var startTimeoutCount = 0
    private var ackTimeoutCount = 0
    private var completedPages = 0
    private var blockCount = 0
    /**
     * Number of leading bytes of firmwareData that come from the file's own header (8 for V1
     * gimbal images, the whole V2 header otherwise); buildBlocks removes them only after the
     * device asks for the firmware part alone.
     */
    private var headerSkipLength = 0
    /**
     * Set by buildBlocks after any header strip; sendDownloadRequest turns it into a page count.
     */
    private var firmwareSize = 0
    private var currentBlockIndex = 0
    private val responseParser = FrameParser(gimbal)
    //每一包
    private val blocks = ArrayList<ByteArray>()
    //下载请求的默认目标
    private val requestPageSize = if (firmware.type == Firmware.Type.REMOTE) 8 else 4
    /**
     * First buildPacket argument of block and end packets and of the SHA256 reply. A 0x10 reply
     * can replace it with a target, which is why blocks are packed again after that reply.
     */
    private var sequence = requestPageSize
    /**
     * Stays true until a 0x10 reply reports firmware part 1; reset sets it back to true.
     */
    private var headerIncluded = true
    private var sha256 = ByteArray(32)
    /**
     * Used only in log text, to name the V2 sections A to Z.
     */
    private val pageLabels = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
    /**
     * Holds the image read by doStart until blocks are rebuilt on an accepted request; it is then
     * cleared.
     */
    private var firmwareData = byteArrayOf()
    private val requestBuilder = RequestSender()
    /**后缀为当前块序号*/
    private val blockTag get() = "SendBlock_${currentBlockIndex}"
    /**
     * These types finish with a 0x3A broadcast; the others go through the SHA256 query wait after
     * the end-of-file reply.
     */
    private val isGimbalFamily get() = firmware.type == Firmware.Type.GIMBAL ||
            firmware.type == Firmware.Type.USB_HUB ||
            firmware.type == Firmware.Type.DUAL_CHIP_GIMBAL
    override val defaultBlockSize: Int get() = 128
    init {
        responseParser.setSplitterCallback(SplitCallback())
        // This wait covers the download request, the block write callback and the block
        // acknowledgement; sendFileEnd raises its own wait to at least 5000 ms.
        requestTimeoutMillis = 2000
    }
    //等待发送开始升级请求响应超时
    private val startTimeoutTask = Runnable {
        failWithRetry("开始应答超时") {
            sendDownloadRequest()
        }
    }
    //等待发送固件块响应超时
    private val blockSendTimeoutTask = Runnable {
        // The write callback did not arrive in time. The same block is resent, and this counts
        // toward sendBlock's limit on consecutive sends.
        loge("块发送结果回调超时")
        sendBlock(currentBlockIndex)
    }
    //固件块应答超时
    private val blockAckTimeoutTask = Runnable {
        loge("块应答超时，重发当前块")
        retransmitTimes++
        try {
            logd("发送源数据：${StringUtils.toHex(blocks[currentBlockIndex])}")
        } catch (_: Exception) {

        }
        sendBlock(currentBlockIndex)
    }
    //固件接收完成应答超时
    private val allCompleteTimeoutTask = Runnable {
        failWithRetry("全部固件发送结束应答超时") {
            sendFileEnd()
        }
    }
    //升级完成广播超时
    private val finishTimeoutTask = Runnable {
        // Posted with finishingTimeoutMillis after a successful end reply for gimbal-family types.
        onFail("升级完成广播应答超时")
    }
    // 在等待过程中，设备未发送sha256。。。
    private val sha256TimeoutTask = Runnable {
        // If the device never asks for the hash within 2000 ms, the upgrade counts as done.
        logd("时间到，设备未查询SHA256")
        onCompleted()
    }
    // 在等待过程中，未收到sha256检验错误响应
    private val sha256ErrorTimeoutTask = Runnable {
        // After the hash is sent, 3000 ms without a 0x4F error also counts as success.
        logd("时间到，未收到SHA256检验错误")
        onCompleted()
    }

    /**
     * Logs the message, then runs action only while start retries remain; on the last timeout
     * consumeStartRetry has already called onFail.
     */
    private fun failWithRetry(message: String, action: () -> Unit) {
        loge(message)
        if (consumeStartRetry()) {
            action()
        }
    }
    /**
     * Resumes after the data channel opens. States 0 and 1 restart the request, and state 6
     * resends the current block because blocks are kept. Any other state fails while updating,
     * since the end and finish steps cannot resume.
     */
    override fun onDataChannelOpen() {
        when(state) {
            0, 1 -> {
                sendDownloadRequest()
            }
            6 -> {
                sendBlock(currentBlockIndex)
            }
            else -> {
                if (isUpdating) {
                    onFail("连接断开，并且在不支持继续的状态")
                }
            }
        }
    }
    /**
     * Bytes can arrive in pieces; complete frames come back through SplitCallback.onSuccess.
     */
    override fun onDataReceive(data: ByteArray) {
        responseParser.feed(data)
    }
    override fun onDataWrite(success: Boolean, tag: String, data: ByteArray) {
        if (success) {
            //发送成功，开始设置应答超时等待
            if (blockTag == tag && 6 == state) {
                handler!!.removeCallbacks(blockSendTimeoutTask)
                logv("第${currentBlockIndex}块发送成功")
                // The acknowledgement timer starts only once the write is confirmed, so time in
                // the write queue does not count against the device's reply.
                handler!!.postDelayed(blockAckTimeoutTask, requestTimeoutMillis.toLong())
                updateProgress()
            }
        } else {
            //发送失败，加个延迟尝试重新发送
            if (blockTag == tag && 6 == state) {
                handler!!.removeCallbacks(blockSendTimeoutTask)
                loge("第${currentBlockIndex}块发送失败")
                // A failed write is retried after 200 ms; sendBlock counts this toward the
                // consecutive-send limit.
                handler!!.postDelayed({
                    retransmitTimes++
                    sendBlock(currentBlockIndex)
                }, 200)
            }
        }
    }
    private fun updateProgress() {
        // Example: with completedPages 0, currentBlockIndex 9 and blockCount 20, progress shows 10
        // of 20.
        onProgress { callback?.onProgress(completedPages + currentBlockIndex + 1, blockCount) }
    }
    override fun updateProgressToComplete() {
        postToMain {
            callback?.onProgress(blockCount, blockCount)
        }
    }
    private fun sendFileEnd() {
        state = 11
        var timeout = requestTimeoutMillis.toLong()
        // With the default 2000 ms, the end reply gets 5000 ms.
        if (timeout <= 5000) {
            timeout = 5000L
        }
        handler!!.postDelayed(allCompleteTimeoutTask, timeout)
        val data = requestBuilder.buildPacket(sequence, 1, 0x13, 0)
        gimbal.writerHolder?.write(com.telnevia.lib.gimbal.util.CommandUtils.formatCommandKey(0x13, -1, 1), device, *data.copyOf())
    }
    private fun sendDownloadRequest() {
        logd("发送固件下载请求指令")
        state = 1
        handler!!.postDelayed(startTimeoutTask, requestTimeoutMillis.toLong())
        // Rounds up to whole 1024-byte pages: 2500 bytes give 2 + 1 = 3 pages, 2048 give 2. The
        // count is sent as two bytes.
        val pages = firmwareSize / 1024 + if (firmwareSize % 1024 == 0) 0 else 1
        val sizes = MathUtils.numberToBytes(false, pages.toLong(), 2)
        val data = requestBuilder.buildPacket(requestPageSize, 1, 0x10, 0, firmware.type.value.toByte(), sizes[0], sizes[1])
        gimbal.writerHolder?.write(com.telnevia.lib.gimbal.util.CommandUtils.formatCommandKey(0x10, -1, 1), device, *data.copyOf())
    }
    /**
     * Runs twice: in doStart with the full image, and again after the device accepts the request,
     * so that headerIncluded and sequence from the reply are applied.
     */
    private fun buildBlocks() {
        val length = firmwareData.size
        // With empty data, blocks and blockCount keep their previous values; this is the case
        // after firmwareData was cleared.
        if (length == 0) {
            return
        }
        blocks.clear()
        // Header bytes are removed only when the device asked for the firmware part alone.
        if (!headerIncluded && headerSkipLength > 0) {
            firmwareData = firmwareData.copyOfRange(headerSkipLength, firmwareData.size)
        }
        firmwareSize = firmwareData.size
        // Rounds up: with blockSize 128, a 300-byte image gives 2 + 1 = 3 blocks, the last holding
        // bytes 256 to 299 (44 bytes).
        val count = firmwareData.size / blockSize + if (firmwareData.size % blockSize == 0) 0 else 1
        for (i in 0 until count) {
            //取第i块的字节集
            val sizes = MathUtils.numberToBytes(false, i.toLong(), 2)
            var end = blockSize * i + blockSize
            if (end > firmwareData.size) end = firmwareData.size
            val bs = firmwareData.copyOfRange(blockSize * i, end)
            // Each packet payload is the two-byte block index followed by that slice of data.
            val requestData = sizes.copyOf(sizes.size + bs.size)
            bs.copyInto(requestData, sizes.size)
            val data = requestBuilder.buildPacket(sequence, 1, 0x11, 0, *requestData.copyOf())
            blocks.add(data)
        }
        blockCount = blocks.size
    }

    /**开始下载固件到设备*/
    private fun startUpgrade() {
        if (!isUpdating) {
            // Not connected: connectDevice is called, and onDataChannelOpen sends the request once
            // the channel opens in state 0 or 1.
            if (device.gimbalConnectionState != 2) {
                logw("设备未连接，尝试连接")
                val connection = gimbal.connectionMap[device.id]
                connectDevice(connection)
            } else {
                sendDownloadRequest()
            }
            // onStart is posted in both branches, before any reply.
            postToMain { callback?.onStart() }
        } else {
            logw("升级正在进行中…")
        }
    }
    private fun sendBlock(blockIndex: Int) {
        // Returns without failing; onDataChannelOpen in state 6 resends this block after
        // reconnecting.
        if (device.gimbalConnectionState != 2) {
            logw("设备未连接，取消发送第${blockIndex}块")
            return
        }
        if (!isInitialized || blockIndex >= blockCount) {
            onFail("升级已取消或固件为空或没有固件数据可发了")
            return
        }
        // sentOffset counts consecutive sends of one index and goes back to 0 when the index
        // changes. Because currentBlockIndex is 0 after reset, the first send of block 0 already
        // counts.
        if (blockIndex == currentBlockIndex) {
            sentOffset++
            if (sentOffset >= 15) {
                onFail("第${blockIndex}块连续重发次数超时限制")
                return
            }
        } else {
            sentOffset = 0
        }
        // Only one write timeout is pending at a time.
        handler!!.removeCallbacks(blockSendTimeoutTask)
        state = 6
        // State and index are set before the write, so onDataWrite can match its tag.
        currentBlockIndex = blockIndex
        logv("发送第${blockIndex}块")
        gimbal.writerHolder?.write(blockTag, device, *blocks[blockIndex].copyOf())
        handler!!.postDelayed(blockSendTimeoutTask, requestTimeoutMillis.toLong())
    }
    private fun consumeAckRetry(): Boolean {
        ackTimeoutCount++
        if (ackTimeoutCount >= MAX_ACK_TIMEOUT_COUNT) {
            onFail("应答超时达到次数限制")
        }
        return ackTimeoutCount < MAX_ACK_TIMEOUT_COUNT
    }
    private fun consumeStartRetry(): Boolean {
        startTimeoutCount++
        if (startTimeoutCount >= MAX_START_TIMEOUT_COUNT) {
            onFail("应答超时达到次数限制")
        }
        return startTimeoutCount < MAX_START_TIMEOUT_COUNT
    }
    /**
     * Any exception, including an unknown header version, ends in onFail; finally closes the file
     * on every path.
     */
    override fun doStart() {
        var raf: RandomAccessFile? = null
        try {
            reset()
            val file = firmware.getFile(context)
            if (file == null || !file.exists()) {
                onFail("固件文件校验错误", "固件文件不存在")
                return
            }
            // The file must hold at least one block plus the two header bytes: with blockSize 128,
            // a file under 130 bytes is rejected.
            if (file.length() < blockSize + 2) {
                onFail("固件文件校验错误", "固件==null或长度<块大小+固件标识")
                return
            }
            raf = RandomAccessFile(file, "r")
            val headers = ByteArray(2)
            // Byte 0 is the firmware type and byte 1 the header version; the file pointer is then
            // at offset 2.
            raf.read(headers)
            val headerVersion = headers[1].toInt() and 0xFF
            val typeValue = headers[0].toInt() and 0xFF
            if (!checkFirmwareHeader(headerVersion, typeValue)) {
                return
            }
            val firmware: ByteArray = when (headerVersion) {
                0xFE -> readV1Firmware(raf)
                // null means the CRC check failed and onFail was already called.
                0xF1 -> readV2Firmware(raf) ?: return
                else -> {
                    throw Exception("未知的固件信息头")
                }
            }
            firmwareData = firmware
            buildBlocks()
            startUpgrade()
        } catch (e: Exception) {
            onFail("固件文件校验错误", e.message ?: "")
        } finally {
            raf?.close()
        }
    }
    private fun readV1Firmware(raf: RandomAccessFile): ByteArray {
        val firmwareBytes: ByteArray
        if (firmware.type == Firmware.Type.GIMBAL) {
            // For GIMBAL images, 8 bytes following the two-byte header are kept at the start of
            // the list. List indices 2/3, 4/5 and 6/7 hold the low/high page counts of boards 0, 1
            // and 2, read in that order.
            headerSkipLength = 4 * 2
            val list = ArrayList<Byte>()
            val bs = ByteArray(4 * 2)
            raf.read(bs)
            list.addAll(bs.toList())
            //按规则读取每个板子要升级的页
            val h = readPage(true, raf, list, firmware.isNeedUpdate(0), 2, 3)
            val sbl = readPage(true, raf, list, firmware.isNeedUpdate(1), 4, 5)
            val r = readPage(true, raf, list, firmware.isNeedUpdate(2), 6, 7)
            logd("需要升级的板：${if (firmware.isNeedUpdate(0)) "[A:${h}页] " else ""}${if (firmware.isNeedUpdate(1)) "[B:${sbl}页] " else ""}${if (firmware.isNeedUpdate(2)) "[C:${r}页]" else ""}")
            firmwareBytes = list.toByteArray()
        } else {
            // Other types: the rest of the file after the header, rounded up to whole pages. A
            // 2051-byte file leaves 2049 bytes, so 3 pages = 3072 bytes, and the last 1023 are
            // filled with 0xFF. headerSkipLength stays 0.
            val size = ((raf.length() - 2) / 1024 + if ((raf.length() - 2) % 1024 != 0L) 1 else 0) * 1024
            firmwareBytes = ByteArray(size.toInt())
            var i = raf.read(firmwareBytes)
            if (i < firmwareBytes.size) {
                while(i < firmwareBytes.size) {
                    firmwareBytes[i] = 0xFF.toByte()
                    i++
                }
            }
            // The hash covers the padded pages.
            packFirmwarePages(firmwareBytes)
        }
        raf.close()
        return firmwareBytes
    }
    /**
     * Layout: type, version, two-byte CRC, section count, one low/high page-count pair per
     * section, then the section data. The stored CRC must equal CRC-CCITT XModem over everything
     * from offset 4, the count byte, to the end.
     */
    private fun readV2Firmware(raf: RandomAccessFile): ByteArray? {
        val list = ArrayList<Byte>()
        // Read from offsets 2 and 3, because doStart left the pointer at 2.
        val crc = com.telnevia.lib.gimbal.util.CommandUtils.bytesToInt(false, raf.readByte(), raf.readByte()) and 0xFFFF
        val count = raf.read()
        raf.seek(0)
        // The header is 5 + 2 × count bytes: with count 3 it is 11, and sections 0, 1 and 2 keep
        // their page counts at indices 5/6, 7/8 and 9/10.
        val bs = ByteArray(5 + count * 2)
        raf.read(bs)
        list.addAll(bs.toList())
        logd("固件数：$count, CRC：$crc")
        //计算CRC检验
        raf.seek(4)
        val bytes = ByteArray((raf.length() - 4).toInt())
        raf.read(bytes)
        val crcCheck = MathUtils.calcCRC_CCITT_XModem(bytes)
        if (crc != crcCheck) {
            //crc检验失败
            onFail("固件文件校验错误", "固件CRC检验失败！APP计算的CRC：$crcCheck")
            return null
        }
        headerSkipLength = list.size
        raf.seek(headerSkipLength.toLong())
        var needUpdateStr = "需要升级的固件："
        //按规则读取每个板子要升级的页
        for (i in 0 until count) {
            val pages = i * 2 + 5
            // keepPadding false: a short final section is truncated to the bytes actually read.
            val p = readPage(false, raf, list, firmware.isNeedUpdate(i), pages, pages + 1)
            needUpdateStr += "[${if (i < pageLabels.size) pageLabels[i] else i}:${p}页] "
        }
        logd(needUpdateStr)
        raf.close()
        val firmware = list.toByteArray()
        // The hash covers only the section data, while the returned array keeps the header, so
        // firmwareData starts with it.
        packFirmwarePages(firmware.copyOfRange(headerSkipLength, firmware.size))
        return firmware
    }
    /**
     * 计算哈希值，用于生成[sha256]数据。
     */
    private fun packFirmwarePages(firmware: ByteArray) {
        val list1 = ArrayList<ByteArray>()
        var i = 0
        val p = 1024
        while (i < firmware.size) {
            // A last page shorter than 1024 bytes is hashed as it is.
            if (i + p > firmware.size) {
                list1.add(com.telnevia.lib.gimbal.util.CommandUtils.sha256(firmware.copyOfRange(i, firmware.size)))
            } else {
                list1.add(com.telnevia.lib.gimbal.util.CommandUtils.sha256(firmware.copyOfRange(i, i + p)))
            }
            i += p
        }
        val list2 = ArrayList<ByteArray>()
        var list = ArrayList<Byte>()
        for ((index, bs) in list1.withIndex()) {
            // At index 10, 20 and so on, the previous ten hashes are flushed as one group.
            if (index > 0 && index % 10 == 0) {
                list2.add(com.telnevia.lib.gimbal.util.CommandUtils.sha256(list.toByteArray()))
                list.clear()
            }
            list.addAll(bs.toList())
            // The last group is flushed at the final index, whatever its size.
            if (index == list1.size - 1) {
                list2.add(com.telnevia.lib.gimbal.util.CommandUtils.sha256(list.toByteArray()))
            }
        }
        list = ArrayList()
        for (bytes in list2) {
            list.addAll(bytes.toList())
        }
        sha256 = com.telnevia.lib.gimbal.util.CommandUtils.sha256(list.toByteArray())
    }
    /**
     * 校验类型和版本号（固件标识）
     */
    private fun checkFirmwareHeader(headerVersion: Int, typeValue: Int): Boolean {
        when (headerVersion) {
            0xFE -> {
                //旧版
                logd("固件信息头版本：1.0")
            }
            0xF1 -> {
                //新版
                logd("固件信息头版本：2.0")
            }
            else -> {
                // Printed as at least two hex digits: 0x0A shows as "0a".
                val verHex = headerVersion.toString(16)
                onFail("类型与固件不符, 固件信息头：" + (if (verHex.length < 2) "0" else "") + verHex)
                return false
            }
        }
        // The file's type byte must equal the value of the type this updater was created for.
        if (typeValue != firmware.type.value) {
            onFail("类型与固件不符, 固件类型：$typeValue")
            return false
        }
        logd("固件类型：${firmware.type.descriptionCn}")
        return true
    }
    /**
     * @param keepPadding true则按整页保留数据（未读到的部分为0xFF），false则截掉最后未读到的部分
     * @param raf 固件文件
     * @param data 已读取的数据，其中存有各固件的页数
     * @param readData 是否要读数据，false则跳1024 * pageCount个字节，并将页数清零
     * @param indexL 页数低 8 位的索引
     * @param indexH 页数高 8 位的索引
     * @return pageCount 读出的页数
     */
    private fun readPage(keepPadding: Boolean, raf: RandomAccessFile, data: ArrayList<Byte>, readData: Boolean, indexL: Int, indexH: Int,
    ): Int {
        // The section's page count is built from the two bytes at indexL and indexH.
        val pageCount = com.telnevia.lib.gimbal.util.CommandUtils.bytesToInt(false, data[indexL], data[indexH])
        if (readData) { //需要升级
            val bytesF = ByteArray(pageCount * 1024)
            // Unread bytes stay 0xFF. A read returning 0 or -1 keeps the full 0xFF buffer even
            // when keepPadding is false.
            Arrays.fill(bytesF, 0xFF.toByte())
            var bts = bytesF
            val i = raf.read(bts)
            if (i > 0 && i < bts.size && !keepPadding) {
                //读取的长度不足时只保留读到的部分
                bts = bts.copyOfRange(0, i)
            }
            data.addAll(bts.toList())
        } else {
            // A skipped section has its page count zeroed in data, and the file pointer moves past
            // its pages.
            data[indexL] = 0
            data[indexH] = 0
            raf.seek(raf.filePointer + pageCount * 1024)
        }
        return pageCount
    }
    /**
     * headerIncluded goes back to true, so the first buildBlocks in doStart keeps the header
     * bytes.
     */
    override fun reset() {
        super.reset()
        currentBlockIndex = 0
        startTimeoutCount = 0
        completedPages = 0
        headerIncluded = true
        headerSkipLength = 0
    }

    private inner class SplitCallback: Splitter.SplitterCallback<Frame> {
        override fun onSuccess(cmd: Frame) {
            // Only frames whose subType is 3 or 0xFF are handled; others are logged and dropped.
            if (cmd.subType.toInt() == 3 || cmd.subType.toInt() and 0xFF == 0xFF) {
                try {
                    // The frame's dataLength value selects the reply kind, matching the command
                    // codes 0x10, 0x11 and 0x13 used in requests.
                    when (cmd.dataLength.toByte()) {
                        0x10.toByte() -> {
                            //固件下载请求反馈
                            var message = "应答：固件下载请求，完整文件 + 默认目标"
                            // Payload: [0] result code, [1] 1 when the device wants the firmware
                            // part alone, [2] target, where 0xFF keeps the current sequence.
                            if (cmd.payload.size >= 3) {
                                //固件部分 + 目标
                                val firmware = cmd.payload[1].toInt() and 0xFF
                                val target = cmd.payload[2].toInt() and 0xFF
                                if (firmware == 1) {
                                    headerIncluded = false
                                    message = if (target == 0xFF) {
                                        "应答：固件下载请求，实际固件部分 + 默认目标"
                                    } else {
                                        sequence = target
                                        "应答：固件下载请求，实际固件部分 + 目标($target)"
                                    }
                                }
                            }
                            logi(message)
                            // Outside state 1 the reply is only logged, though headerIncluded and
                            // sequence above are already updated.
                            if (1 != state) {
                                return
                            }
                            handler!!.removeCallbacks(startTimeoutTask)
                            // Code 0 accepts: blocks are rebuilt with the new settings, the raw
                            // image is freed, and sending starts at block 0.
                            if (cmd.payload[0].toInt() == 0) {
                                startTimeoutCount = 0
                                buildBlocks()
                                firmwareData = byteArrayOf()
                                sendBlock(0)
                                return
                            }
                            // A nonzero code resends the request while ack retries remain.
                            if (consumeAckRetry()) {
                                logw("应答：固件下载请求，错误码=${cmd.payload[0].toInt()}")
                                sendDownloadRequest()
                                return
                            }
                        }
                        0x11.toByte() -> {
                            handler!!.removeCallbacks(blockAckTimeoutTask)
                            // The index echoed in payload bytes 0 and 1 picks the next block, not
                            // currentBlockIndex.
                            val index = com.telnevia.lib.gimbal.util.CommandUtils.bytesToInt(false, cmd.payload[0], cmd.payload[1])
                            logi("应答：成功接收第${index}块")
                            if (index < blocks.size - 1) {
                                sendBlock(index + 1)
                                return
                            }
                            sendFileEnd()
                            return
                        }
                        0x13.toByte() -> {
                            //全部固件发送完成应答
                            logi("应答：全部文件结束，code=${cmd.payload[0].toInt()}")
                            if (11 != state) {
                                return
                            }
                            handler!!.removeCallbacks(allCompleteTimeoutTask)
                            when(cmd.payload[0].toInt()) {
                                0 -> {
                                    // 已完成
                                    if (isGimbalFamily) {
                                        logd("正在等待完成...")
                                        state = 4
                                        postToMain { callback?.onFinishing() }
                                        handler!!.postDelayed(finishTimeoutTask, finishingTimeoutMillis.toLong())
                                    } else {
                                        logd("正在等待设备查询SHA256...")
                                        state = 18
                                        handler!!.postDelayed(sha256TimeoutTask, 2000)
                                    }
                                    return
                                }
                                4 -> {
                                    onFail("升级步骤错误")
                                    return
                                }
                                8 -> {
                                    onFail("固件错误")
                                    return
                                }
                                else -> {}
                            }
                            // Any other code resends the end message while ack retries remain.
                            if (consumeAckRetry()) {
                                sendFileEnd()
                                return
                            }
                        }
                        0x3A.toByte() -> {
                            //升级完成广播
                            logi("应答：升级完成广播")
                            handler!!.removeCallbacks(finishTimeoutTask)
                            // onCompleted is skipped when state is 2 or 3.
                            if (2 != state && 3 != state) {
                                onCompleted()
                            }
                            return
                        }
                        0x4E.toByte() -> {
                            logi("设备查询SHA256")
                            logd("发送SHA256：${StringUtils.toHex(sha256)}")
                            handler!!.removeCallbacks(sha256TimeoutTask)
                            // Cancels the no-query timer and replies with the hash using the
                            // current sequence.
                            requestBuilder.sendToDevice4(device, sequence, 0x4E, *sha256.copyOf())
                            //发送完后，就启动sha256错误超时检验
                            if (state == 18) {
                                state = 19
                                handler!!.postDelayed(sha256ErrorTimeoutTask, 3000)
                            }
                            return
                        }
                        0x4F.toByte() -> {
                            // Payload [0] is the code and [1] the detail. Only code 1 fails; its
                            // text comes from FirmwareErrorMessages, or falls back to the detail
                            // number.
                            val code = cmd.payload[0]
                            val msg = cmd.payload[1]
                            if (code.toInt() == 1) {
                                val str = FirmwareErrorMessages.INSTANCE.getErrorMessage(code.toInt(), msg.toInt())
                                onFail(if (str.isEmpty()) "错误码=${cmd.payload[1].toInt()}" else str)
                            }
                            return
                        }
                        else -> return
                    }
                    ackTimeoutCount = 0
                } catch (e: Exception) {
                    // A frame that cannot be read, for example a payload too short for the indices
                    // used, is logged and dropped; any pending timeout Runnable still drives the
                    // retry.
                    loge("解析异常: ${e.message}, 数据：${StringUtils.toHex(cmd.rawBytes)}")
                }
            } else {
                logw("目标不是app，忽略：${StringUtils.toHex(cmd.rawBytes)}")
            }
        }
        override fun onError(error: String) {
            loge(error)
        }
    }
}
