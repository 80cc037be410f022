/*
 * Drives a firmware update over a dedicated BLE service. It enables notifications on the command
 * characteristic, reads the version characteristic, and sends the firmware size (command 0x01). It
 * then requests download (0x02), streams the file in 20-byte writes to the data characteristic,
 * sends a CRC (0x03), and completes when the device answers 0x00. Progress is tracked in the
 * shared `state` field (0, 1, 5, 1500, 6, 16) and advanced by EasyBLE observer callbacks, each of
 * which hops onto `handler`. Every command or block write arms timeoutTask, and failed requests
 * are retried through the shared retryCount.
 */
package com.telnevia.lib.gimbal.ble.ota

import android.content.Context
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.callback.ReadCharacteristicCallback
import cn.wandersnail.commons.observer.Observe
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.ble.BleDataWriter
import com.telnevia.lib.gimbal.ble.BleDevice
import com.telnevia.lib.gimbal.ble.BleManager
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID

internal class EletUpdater(context: Context, device: GimbalDevice, firmware: Firmware):BleUpdater(context, device, firmware), EventObserver{
    private var firmwareFile: File?=null
    private var firmwareSize=0      //固件的字节总数
    private var totalBlocks=0         //固件分packet的总个数 每块固件数据大小为20个字节
    /**
     * Holds the 0-based index of the block being sent, but the final packet sets it to totalBlocks
     * so progress ends at totalBlocks/totalBlocks.
     */
    private var currentBlock=0        //从0开始
    private var firmwareStream: RandomAccessFile?=null
    private var crc: CRC32?=null      //crc校验
    /**
     * Compared with firmwareSize after each confirmed block write to decide whether to send
     * another block or the CRC.
     */
    private var sentBytes=0         //已发送的字节数
    /**
     * Shared by notification, command and block retries; in this class it is set back to 0 only
     * when a block or command write is confirmed.
     */
    private var retryCount=0        //重试次数

    companion object {
        val UUID_UPGRADE_SERVICE: UUID = UUID.fromString("9e5d1e47-5c13-43a0-8635-82ad38a1386f")
        private val UUID_UPGRADE_COMMAND = UUID.fromString("e3dd50bf-f7a7-4e99-838e-570a086c666b")
        private val UUID_UPGRADE_DATA = UUID.fromString("92e86c7a-d961-4091-b74f-2409e72efe36")

        val UUID_UPGRADE_VER_OR_ABILITY: UUID =UUID.fromString("347f7608-2e2d-47eb-913b-75d4edc4de3b")  //版本&升级能力特征,读取版本/升级能力

        /**
         * Returns false for a null connection or a missing service; otherwise it needs all three
         * characteristics, and one missing one is enough to fail.
         */
        fun isSupported(connection: Connection?): Boolean{
            val service=connection?.getService(UUID_UPGRADE_SERVICE) ?: return false
            return service.getCharacteristic(UUID_UPGRADE_COMMAND)!=null
                    && service.getCharacteristic(UUID_UPGRADE_DATA)!=null
                    && service.getCharacteristic(UUID_UPGRADE_VER_OR_ABILITY)!=null
        }

        /**
         * 读取设备版本&升级能力
         */
        fun readVersionOrAbility(connection: Connection?, callback: ReadCharacteristicCallback){
            // Uses the same tag as readVersionInfo, so onCharacteristicRead also handles this
            // result if the updater is in state 1 for the same device.
            val builder=RequestBuilderFactory().getReadCharacteristicBuilder(UUID_UPGRADE_SERVICE, UUID_UPGRADE_VER_OR_ABILITY)
            builder.setTag("BleOtaElet_READ_BT_ABILITY")
            builder.setCallback(callback)
            connection?.execute(builder.build())
        }
    }

    /** 重试次数加一，超过 5 次就直接判升级失败 */
    private fun checkRetryLimit():Boolean{
        // The counter is incremented before the check, so a sixth consecutive failure is still
        // retried and the seventh fails the update.
        retryCount++
        if(retryCount>5) {
            onFail("应答超时达到次数限制")
            return false //超过重试次数就不再尝试升级
        }
        return true
    }

    /** 读取版本信息 **/
    private fun readVersionInfo(){
        state=1
        // Turns off the device's normal notification channel before the upgrade exchange starts.
        BleManager.INSTANCE.toggleNormalNotification(bleDevice, false)
        logd("读取版本信息")
        val builder=RequestBuilderFactory().getReadCharacteristicBuilder(UUID_UPGRADE_SERVICE, UUID_UPGRADE_VER_OR_ABILITY)
        builder.setTag("BleOtaElet_READ_BT_ABILITY")
        EasyBLE.getInstance().getConnection(bleDevice)?.execute(builder.build())
        postToMain { callback?.onStart() }
    }

    override fun doStart() {
        // Registered before the file check, so release() must unregister even when the start fails
        // immediately.
        EasyBLE.getInstance().registerObserver(this)    //注册观察者
        try {
            firmwareFile=firmware.getFile(context)
            if(firmwareFile==null||!firmwareFile!!.exists()){
                onFail("固件文件校验错误", "固件文件不存在")
            } else {
                // Skipped while an update is running, so a second start does not restart the
                // handshake.
                if(!isUpdating){
                    reset()
                    val connection=EasyBLE.getInstance().getConnection(bleDevice)
                    // If already connected, notifications are enabled right away; otherwise
                    // onConnectionStateChanged enables them once services are discovered.
                    if(connection != null && bleDevice.isConnected()){
                        val builder=RequestBuilderFactory().getSetNotificationBuilder(UUID_UPGRADE_SERVICE, UUID_UPGRADE_COMMAND, true)
                        builder.tag="BleOtaElet_TOGGLE_NOTIFICATION"
                        connection.execute(builder.build())
                    } else {
                        BleManager.INSTANCE.connect(bleDevice, true)
                    }
                }
            }
        } catch (e: Exception){
            onFail("固件文件校验错误", e.message ?: "")
        }
    }

    /** 写入指令数据 **/
    private fun writeCommand(value: ByteArray){
        // A second copy of timeoutTask may already be pending from sendCommand; removeCallbacks
        // later drops every pending copy.
        handler!!.postDelayed(timeoutTask, requestTimeoutMillis.toLong())
        (Gimbal.getInstance().writerHolder?.getWriter() as? BleDataWriter)?.write("BleOtaElet_WRITE_CMD", device as BleDevice, UUID_UPGRADE_SERVICE, UUID_UPGRADE_COMMAND, *value.copyOf())
    }

    /** 发送文件数据块 **/
    private fun writeBlock(value: ByteArray){
        handler!!.postDelayed(timeoutTask, requestTimeoutMillis.toLong())
        (Gimbal.getInstance().writerHolder?.getWriter() as? BleDataWriter)?.write("BleOtaElet_WRITE_BLOCK", device as BleDevice, UUID_UPGRADE_SERVICE, UUID_UPGRADE_DATA, *value.copyOf())
    }

    override fun cancel() {
        super.cancel()
        try {
            firmwareStream?.close()
        } catch (e: Exception){}
    }

    /**
     * Fails on the first expiry; write-failure retries go through onRequestFailed rather than this
     * task.
     */
    private val timeoutTask=Runnable {
        onFail("应答超时达到次数限制")
    }

    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        // Only notifications from this updater's own device are handled, and only after
        // initialization.
        if(this.device==device&&isInitialized){
            handler!!.post{
                if (service == UUID_UPGRADE_SERVICE && characteristic == UUID_UPGRADE_COMMAND) {
                    // 接收ELET应答，首字节为应答码
                    try {
                        // An empty reply throws here and is reported as a format error by the
                        // catch below.
                        val code = value[0]
                        handler!!.removeCallbacks(timeoutTask)
                        when (code.toInt()) {
                            0x00 -> {
                                when (state) {
                                    5 -> {   //应答：收到文件大小
                                        logi("应答：收到文件大小")
                                        // The intermediate state 1500 marks the period after the
                                        // size is acknowledged and before the download request is
                                        // acknowledged.
                                        state = 1500
                                        handler!!.postDelayed({
                                            logd("发送请求下载固件")
                                            sendCommand(0x02, null)
                                        }, 200)
                                    }
                                    // State 16 is set after the CRC is sent, so a zero reply here
                                    // means the device accepted the whole image.
                                    16 -> {  //CRC校验通过，升级完成
                                        logi("应答：CRC校验通过，升级成功")
                                        onCompleted()
                                    }
                                    1500 -> {   //应答：请求固件下载
                                        logi("应答：收到请求下载固件")
                                        state = 6
                                        firmwareStream = RandomAccessFile(firmwareFile, "r")
                                        crc=CRC32()
                                        sentBytes=0
                                        // Rounds up to whole 20-byte packets; for example, 45
                                        // bytes gives 2 + 1 = 3 blocks.
                                        totalBlocks=firmwareSize/20+(if(firmwareSize%20==0) 0 else 1)
                                        sendNextBlock()
                                    }
                                    else -> {}
                                }
                            }
                            else -> {
                                // Any nonzero first byte fails the update in every state,
                                // including states that ignore a zero reply.
                                onFail("错误码=${code.toInt()}")
                            }
                        }
                    } catch (e: Exception){
                        onFail("设备应答数据格式错误")
                    }
                }
            }
        }
    }

    @Observe
    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        if(request.device==device&&isInitialized){
            handler!!.post {
                if (request.tag == "BleOtaElet_READ_BT_ABILITY") {
                    if (state == 1) {
                        logd("版本号：${String(value)}")
                        state = 5
                        // The size is taken only now, after the version read, and the following
                        // 0x01 command carries it as a 4-byte Int.
                        firmwareSize = firmwareFile!!.length().toInt()
                        handler!!.postDelayed({
                            logd("发送文件大小")
                            sendCommand(0x01, firmwareSize)
                        }, 200)
                    }
                }
            }
        }
    }

    @Observe
    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        if(request.device==device&&isInitialized){
            handler!!.post {
                // In states 1 and 1500, write confirmations are ignored, which leaves the timeout
                // running until the device replies.
                if (state == 5 || state == 6 || state == 16) {
                    when (request.tag) {
                        "BleOtaElet_WRITE_BLOCK" -> {
                            retryCount = 0
                            handler!!.removeCallbacks(timeoutTask)
                            // Confirmation of the last block triggers the CRC command; otherwise
                            // the next block is streamed, so only one block is ever in flight.
                            if (firmwareSize <= sentBytes) {
                                logd("发送CRC校验：" + crc!!.value)
                                state = 16
                                // The CRC is encoded by sendCommand according to the runtime
                                // Number type of crc's value.
                                sendCommand(0x03, crc!!.value)
                            } else sendNextBlock()
                        }
                        "BleOtaElet_WRITE_CMD" -> retryCount = 0
                    }
                }
            }
        }
    }

    @Observe
    override fun onConnectionStateChanged(device: Device) {
        super<EventObserver>.onConnectionStateChanged(device)
        if(device==this.device&&isInitialized){
            handler!!.post {
                if(device.connectionState==ConnectionState.SERVICE_DISCOVERED){
                    // Notification setup happens only before the handshake starts; reconnecting
                    // mid-transfer does not resume it.
                    if(state == 0){
                        val connection = EasyBLE.getInstance().getConnection(device)
                        val builder = RequestBuilderFactory().getSetNotificationBuilder(UUID_UPGRADE_SERVICE, UUID_UPGRADE_COMMAND, true)
                        builder.tag = "BleOtaElet_TOGGLE_NOTIFICATION"
                        connection?.execute(builder.build())
                    }
                } else if(device.connectionState==ConnectionState.DISCONNECTED){
                    // A disconnect only fails the update during block streaming or while waiting
                    // for the CRC reply.
                    if(state==16||state==6){
                        onFail("蓝牙断开")
                    }
                }
            }
        }
    }

    /**
     * Left empty; replies on the command characteristic are handled in onCharacteristicChanged.
     */
    override fun onDataReceive(data: ByteArray) {
    }

    @Observe
    override fun onRequestFailed(request: Request, status: Int, data: Any?) {
        // Request failures are ignored while state is 2 or 3.
        if(request.device==device&&isInitialized&&state!=2&&state!=3){
            handler!!.post {
                when (request.tag) {
                    // 开启通知失败时重试
                    "BleOtaElet_TOGGLE_NOTIFICATION" -> {
                        if(checkRetryLimit()){
                            logw("notify开启失败，重试")
                            val builder = RequestBuilderFactory().getSetNotificationBuilder(UUID_UPGRADE_SERVICE, UUID_UPGRADE_COMMAND, true)
                            builder.tag = "BleOtaElet_TOGGLE_NOTIFICATION"
                            EasyBLE.getInstance().getConnection(bleDevice)?.execute(builder.build())
                        }
                    }
                    "BleOtaElet_WRITE_CMD" -> {
                        if(checkRetryLimit()){
                            logw("指令发送失败，重发")
                            // The cast expects the failed request's data to be the bytes that were
                            // written, so the same command is resent.
                            writeCommand(data as ByteArray)
                        }
                    }
                    "BleOtaElet_WRITE_BLOCK" -> {
                        if(checkRetryLimit()){
                            logw("固件块发送失败，重发")
                            writeBlock(data as ByteArray)
                        }
                    }
                    "BleOtaElet_READ_BT_ABILITY" -> {
                        // A failed version read is not retried and is treated as the device
                        // lacking upgrade support.
                        onFail("不支持升级")
                    }
                    else -> {}
                }
            }
        }
    }

    @Observe
    override fun onNotificationChanged(request: Request, enabled: Boolean) {
        if(request.device==device&&isInitialized){
            handler!!.post {
                // Only the first enable in state 0 starts the handshake; later notification events
                // are ignored.
                if(state==0&&enabled){
                    if(request.tag=="BleOtaElet_TOGGLE_NOTIFICATION"){
                        logd("Notification已开启")
                        readVersionInfo()
                    } else BleManager.INSTANCE.toggleNormalNotification(bleDevice, false)
                }
            }
        }
    }

    /**
     * 发送下一块固件数据
     */
    private fun sendNextBlock(){
        try {
            val packetSize: Int
            // Exactly 20 remaining bytes take the else branch: for a 40-byte file the blocks are
            // reported as 0/2 and then 2/2.
            if(firmwareSize-sentBytes>20){
                packetSize=20
                currentBlock=sentBytes/packetSize
            } else {
                packetSize=firmwareSize-sentBytes
                currentBlock=totalBlocks
            }
            logd("发送第${currentBlock}块固件数据")
            val buffer=ByteArray(packetSize)
            // The stream position advances with each read, so blocks are taken from the file in
            // order.
            firmwareStream!!.read(buffer)
            // The CRC accumulates over exactly the bytes sent, and it is later compared by the
            // device after the last block.
            crc!!.update(buffer, packetSize)
            sentBytes+=packetSize
            writeBlock(buffer)
            onProgress { callback?.onProgress(currentBlock, totalBlocks) }
        } catch (e: Exception){
            onFail(e.message.toString())
        }
    }

    /**
     * 发送指令
     */
    private fun sendCommand(command: Int, parameter: Number?){
        // Arms the timeout once here; writeCommand arms it again for the same write.
        handler!!.postDelayed(timeoutTask, requestTimeoutMillis.toLong())
        when(parameter){
            is Short -> {
                // Parameters are written little-endian after the command byte; a Short adds 2
                // bytes.
                writeCommand(byteArrayOf(command.toByte(), (parameter.toInt() and 0xFF).toByte(), ((parameter.toInt() shr 8) and 0xFF).toByte()))
            }
            is Int -> {
                // For example, an Int size of 70000 (0x00011170) is sent as 01 70 11 01 00.
                writeCommand(byteArrayOf(command.toByte(), (parameter and 0xFF).toByte(), ((parameter shr 8) and 0xFF).toByte(),
                    ((parameter shr 16) and 0xFF).toByte(), ((parameter shr 24) and 0xFF).toByte()))
            }
            else -> writeCommand(byteArrayOf(command.toByte()))
        }
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Unregistered first so no observer callback posts new work while the base class releases
        // its resources.
        EasyBLE.getInstance().unregisterObserver(this)
        super.release()
    }

    override fun updateProgressToComplete() {
        postToMain{
            // Reports a full bar, for example 3/3; it is 0/0 if the transfer never reached the
            // download step.
            callback?.onProgress(totalBlocks, totalBlocks)
        }
    }

}
