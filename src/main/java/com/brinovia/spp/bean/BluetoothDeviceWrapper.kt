/*
 * Manages one Bluetooth Classic RFCOMM (SPP) link to a single device: it opens the socket, runs an
 * ordered queue of setup steps, forwards received bytes to callbacks, sends AT commands and drives
 * firmware upgrades. Each connect variant puts a CONNECT request first and then mode-specific
 * requests into mRequests. Each step's handler calls nextRequest(true) when it finishes, and an
 * exhausted queue reports success. Reads run on IO coroutines, while timeouts are Runnables on a
 * main-looper Handler that are removed when the expected reply arrives. An upgrade either passes
 * the decrypted file to a bound OTAService or, for model codes 80..89, runs a framed
 * request/response exchange parsed byte by byte in this class. internalDisconnect is the shared
 * teardown used by the failure paths.
 */
package com.brinovia.spp.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.annotation.RequiresApi

import com.brinovia.common.bean.ConnectType
import com.brinovia.common.bean.Type
import com.brinovia.common.utils.MsgLogger
import com.brinovia.common.utils.bytesToHex
import com.brinovia.common.utils.getParam
import com.brinovia.common.utils.parsingVersion
import com.brinovia.common.utils.toHexString
import com.brinovia.encrypted.controler.FscEncryptApi
import com.brinovia.encrypted.controler.FscEncryptApiImp
import com.brinovia.logger.Logger
import com.brinovia.ota.bean.CmdParser
import com.brinovia.ota.bean.CmdStateT
import com.brinovia.ota.bean.DfuFileInfo
import com.brinovia.ota.bean.PacketSyncReq
import com.brinovia.ota.bean.PacketTransport
import com.brinovia.ota.bean.ReceivePacketData
import com.brinovia.ota.bean.UpgradeHostOpcode
import com.brinovia.ota.utils.BT1038Utils
import com.brinovia.ota.utils.FileUtil
import com.brinovia.ota.utils.OtaUtils
import com.brinovia.ota.utils.TeaCode
import com.brinovia.ota.utils.XmodemUtils
import com.brinovia.spp.controler.FscSppCentralApiImp
import com.brinovia.spp.controler.FscSppCentralCallbacks
import com.brinovia.spp.controler.FscSppCentralCallbacksImp
import com.brinovia.spp.request.Request
import com.brinovia.spp.service.OTAService

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * As a data class, equals, hashCode and copy use only these four constructor properties, so none
 * of the mutable connection state below affects comparisons.
 */
data class BluetoothDeviceWrapper(
    val mAddress: String /* 蓝牙设备的MAC地址 */,
    val mDevice: BluetoothDevice /* 蓝牙设备对象 */,
    val mContext: Context,
    val mConnectCallback: ConnectCallback /* 连接的回调接口对象 */
) {

    companion object {
        /**
         * The standard Serial Port Profile service UUID. initSocket uses it whenever
         * FscSppCentralApiImp.CUSTOM_SPP_UUID is null or blank.
         */
        const val SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB"
        private const val HAVE_AUTH = true
        const val TAG = "SPPBluetoothDevice"
        //单帧升级数据的最大长度：512字节帧缓冲区减去帧头、命令字、长度、moredata标志、crc和帧尾
        private const val MAX_UPGRADE_DATA_SIZE = 502
    }


    /**
     * Main-looper handler: callbacks and timeout Runnables posted here run on the UI thread even
     * when the caller is an IO coroutine.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * FIFO of setup steps. enqueue removes the head into mRequest, and nextRequest dispatches on
     * its type.
     */
    private val mRequests: Queue<Request> by lazy { LinkedList<Request>() }
    private val mReadQueue: Queue<BluetoothGattCharacteristic> by lazy { LinkedList<BluetoothGattCharacteristic>() }
    /**
     * Assigned only by connectToOTAWithFactory and connectToVerifyOTAWithFactory. internalOTA,
     * internalVerifyOTA and bindService read it and throw UninitializedPropertyAccessException if
     * neither has run.
     */
    private lateinit var mDfuFile: ByteArray
    /**
     * Stays null until a device reply containing AUTH passes verifyEncrypted. While it is null and
     * mFscEncryptApiImp is set, internalReceive treats every incoming chunk as authentication
     * traffic.
     */
    private var mReceivePasswordInfo: ByteArray? = null
    /**
     * Set only when FscEncryptApiImp.getInstance() returns non-null in connect or connectToModify.
     * When it stays null, the authentication branch in internalReceive is never taken.
     */
    private var mFscEncryptApiImp: FscEncryptApi? = null
    /**
     * Bytes that internalSendEncrypt writes to the device. When this is null, the ENCRYPT step is
     * skipped and the queue advances at once.
     */
    private var mSendPasswordInfo: ByteArray? = null
    /**
     * Toggled by pauseSend and continueSend. stopSend clears it only when a send job exists.
     */
    var mPauseSend: Boolean = false
    /**
     * Replaced by initSocket or setSocket and set to null by releaseSppSocket, together with both
     * streams below.
     */
    var mSocket: BluetoothSocket? = null
    var mInputStream: java.io.InputStream? = null
    var mOutputStream: java.io.OutputStream? = null
    /**
     * A null value means the queue is exhausted, and nextRequest then reports the connection as
     * established.
     */
    private var mRequest: Request? = null //当前请求

    private val mFacpQueue: Queue<ByteArray> by lazy { LinkedList<ByteArray>() }
    /**
     * Pending AT commands. The first is sent right away, and each later one is sent only after a
     * reply to the previous one has been read.
     */
    private val mAtQueue: Queue<String> by lazy { LinkedList<String>() }

    /**
     * The AT command most recently sent. internalReceive uses it to interpret the next reply. It
     * becomes null once the queue is empty.
     */
    private var mCommand: String? = null
    private var mIsConnect: Boolean = false //请求队列执行完毕后为true
    /**
     * Passed to sppPeripheralConnected. In MODIFY mode internalReceive does not forward raw
     * packets to packetReceived.
     */
    private var mConnectType: ConnectType = ConnectType.CONNECT
    internal var mMaximumPacketByte: Int = 1024 //单次发送的数据包长度（字节）
    /**
     * sendFile(InputStream) starts a new job only when this one is null, completed or cancelled.
     */
    private var mSendJob: Job? = null //发送协程
    /**
     * Overwritten whenever an AT+VER reply is handled; if the version cannot be parsed, it becomes
     * 0.
     */
    var mModuleVersion: Int = 0 //模块版本
    /**
     * Selects the digit sent after EnterDFU in internalOTA: true gives "EnterDFU1" and false gives
     * "EnterDFU0".
     */
    private var mReset: Boolean = false
    /**
     * The connect coroutine started by internalConnect; internalDisconnect cancels it.
     */
    private var mConnectJob: Job? = null

    /**
     * Holds only the most recent read loop. internalOTA replaces it with its own reader, and
     * completion or failure paths cancel whichever loop it holds.
     */
    private var mReceiveJob: Job? = null
    /**
     * When false, internalVerifyOTA treats the module version as Int.MAX_VALUE, so the version
     * comparison always passes.
     */
    private var mCheckModuleVersion: Boolean = true
    internal var mSendInterval: Long = 0

    /**
     * Every connect variant, setSocket and setCharacteristic assign this. It must be set before
     * any path that reports through it runs.
     */
    lateinit var mFscSppCentralCallbacks: FscSppCentralCallbacks
    /**
     * Assigned only by internalVerifyOTA. internalReceive checks isInitialized before forwarding
     * chunks to it.
     */
    lateinit var mOtaCallbacks: FscSppCentralCallbacks
    /**
     * Set when a START_SYNC frame is parsed. The inner dispatch loop of the 80..89 upgrade runs
     * while it is true, and completion or an error clears it.
     */
    private var startUpdateFlag = false
    /**
     * Count of firmware bytes already sent in data frames; it is reset to 0 on START_SYNC.
     */
    private var upgradeLength = 0
    /**
     * Created, together with receivePacket, only when the module reports a model code in 80..89
     * and the firmware marker matches.
     */
    private var cmdParser: CmdParser? = null
    private var receivePacket: ReceivePacketData? = null
    /**
     * Receive buffer for appParseCommandLine; each call reads at most 512 bytes into it.
     */
    private val sppStateBuffer = ByteArray(512)
    /**
     * The last progress value reported. It is capped at 99 until the completion frame reports 100.
     */
    private var lastPercent: Float = 0f
    /**
     * Selects the framed upgrade path. It also makes internalDisconnect skip unbindService,
     * because that path never binds OTAService.
     */
    private var isModuleIn80To89 = false
    /**
     * Firmware length decoded from the decrypted file header on the 80..89 path. It bounds every
     * data request and the progress calculation.
     */
    private var fileTotalSize = 0
    /**
     * The firmware image copied from offset 1024 of the decrypted file. Data frames are cut from
     * it in upgradeLength order.
     */
    var firmware: ByteArray? = null

    /**
     * Set in onServiceConnected. unbindService checks isInitialized so that it only unbinds after
     * a successful bind.
     */
    private lateinit var mOtaService: OTAService
    private var mStartTimer: Long = 0
    /**
     * Result of OtaUtils.checkDfuFile. A null value aborts both OTA paths, and bindService does
     * nothing while it is null.
     */
    var dfuFileInfo: DfuFileInfo? = null

    /**
     * sendBufBakLength holds the last upgrade frame's length and bytes 1..512 hold the frame, for
     * resending on ERROR_RECEIVE.
     */
    private val sendBufBak: ByteArray = ByteArray(513)
    /**
     * Stays 0 until sendUpgradePacket builds the first frame, so an early ERROR_RECEIVE resends
     * nothing.
     */
    private var sendBufBakLength = 0


    /**
     * Runs for every new instance. System.loadLibrary throws UnsatisfiedLinkError when the library
     * cannot be loaded, and construction then fails.
     */
    init {
        //加载native库
        System.loadLibrary("util")
    }

    //--------------------------------主要接口------------------------------------------------------

    /*
     * 启动一个Spp连接
     * @param fscSppCentralCallbacks Spp设备的所有callback实现
     **/
    fun connect(fscSppCentralCallbacks: FscSppCentralCallbacks): Boolean {
        // The queue becomes CONNECT, RECEIVE, ENCRYPT. The result is always true, and the outcome
        // arrives later through mConnectCallback and the central callbacks.
        mConnectType = ConnectType.CONNECT
        mStartTimer = System.currentTimeMillis()
        mFscSppCentralCallbacks = fscSppCentralCallbacks
        // initQueue appends CONNECT, so the socket is opened before any other step runs.
        initQueue()
        mRequests.add(Request(Type.RECEIVE))
        // Captures the encrypted credential once here. If getInstance() returns null, both
        // encryption fields keep their earlier values.
        FscEncryptApiImp.getInstance()?.let {
            mFscEncryptApiImp = it
            mSendPasswordInfo = mFscEncryptApiImp!!.encrypted
        }
        mRequests.add(Request(Type.ENCRYPT))
        // Starts CONNECT and returns at once; the socket is opened on an IO coroutine.
        enqueue()
        return true
    }

    /**
     * Spp模块设置
     * 注意！相关操作需要等待 SppPeripheralConnected == ConnectType.MODIFY才能进行
     * 注意！使用完毕务必调用 disconnect()
     */
    fun connectToModify(fscSppCentralCallbacks: FscSppCentralCallbacks): Boolean {
        // The queue becomes CONNECT, RECEIVE, ENCRYPT, AT. The AT step ends only when the device
        // answers "$OK,Opened$", which makes the connected callback arrive after AT mode is open.
        mConnectType = ConnectType.MODIFY
        mFscSppCentralCallbacks = fscSppCentralCallbacks
        mStartTimer = System.currentTimeMillis()
        initQueue()
        mRequests.add(Request(Type.RECEIVE))
        FscEncryptApiImp.getInstance()?.let {
            mFscEncryptApiImp = it
            mSendPasswordInfo = mFscEncryptApiImp!!.encrypted
        }
        mRequests.add(Request(Type.ENCRYPT))
        // AT comes last, so the queue empties and success is reported right after the AT engine
        // opens.
        mRequests.add(Request(Type.AT))
        enqueue()
        return true
    }

    /**
     * Spp空中升级
     * @param fscSppCentralCallbacks Spp设备的所有callback实现
     * @param dfuFile byte数组格式的升级固件
     * @param mReset 是否清空固件区
     * @param mModuleVersion 模块版本
     */
    fun connectToOTAWithFactory(
        fscSppCentralCallbacks: FscSppCentralCallbacks, dfuFile: ByteArray, mReset: Boolean,
        mModuleVersion: Int
    ): Boolean {
        try {
            MsgLogger.e(
                "SPP connectToOTAWithFactory dfuFile => ${dfuFile.size}\r\n" +
                        "reset => $mReset\r\n" +
                        "moduleVersion => $mModuleVersion"
            )
            // The queue here is only CONNECT then OTA, with no RECEIVE or ENCRYPT step.
            // internalOTA starts its own read loop before it sends EnterDFU.
            mConnectType = ConnectType.OTA
            this.mReset = mReset
            mDfuFile = dfuFile
            mFscSppCentralCallbacks = fscSppCentralCallbacks
            this.mModuleVersion = mModuleVersion
            mStartTimer = System.currentTimeMillis()
            initQueue()
            // internalOTA never calls nextRequest on success, so this path does not fire the
            // queue-completion success callback.
            mRequests.add(Request(Type.OTA))
            enqueue()
            return true
        } catch (e: NullPointerException) {
            throw e
        }
    }


    /**
     * 连接设备并验证设备型号是否符合升级文件要求
     * @param dfuFile byte数组格式的升级固件
     * @param mReset 是否清空固件区
     * @param mCheckModuleVersion 是否检查设备型号
     */
    fun connectToVerifyOTAWithFactory(
        fscSppCentralCallbacks: FscSppCentralCallbacks, dfuFile: ByteArray, mReset: Boolean,
        mCheckModuleVersion: Boolean
    ): Boolean {
        // mConnectType is not assigned here and keeps its previous value. The queue becomes
        // CONNECT, RECEIVE, VERIFY_OTA.
        this.mReset = mReset
        mDfuFile = dfuFile
        mFscSppCentralCallbacks = fscSppCentralCallbacks
        this.mCheckModuleVersion = mCheckModuleVersion
        mStartTimer = System.currentTimeMillis()
        initQueue()
        // RECEIVE must run before VERIFY_OTA, because the version handshake replies reach
        // mOtaCallbacks through the general read loop.
        mRequests.add(Request(Type.RECEIVE))
        mRequests.add(Request(Type.VERIFY_OTA))
        enqueue()
        return true
    }


    /**
     * 连接可用时启动发送协程
     */
    @RequiresApi(0)
    fun sendFile(i: Int): Boolean {
        // The coroutine is launched on the default dispatcher and only when a connected output
        // stream exists. The return value is true in every case.
        if (mOutputStream != null && mSocket?.isConnected == true) {
            GlobalScope.launch {
                TestFileSendCoroutine(i, this@BluetoothDeviceWrapper)
            }
        }
        return true
    }

    /*
     * Spp发送byte数组类型的数据
     * @param bytes byte数组格式的字节流
     * 注意自行加密
     */
    fun sendFile(bytes: ByteArray): Boolean {
        // Wraps the array in a stream and defers to the stream overload, so that overload's
        // one-active-job rule applies here too.
        if (mOutputStream != null && mSocket?.isConnected == true) {
            val bufInputStream = ByteArrayInputStream(bytes)
            sendFile(bufInputStream)
        }
        return false
    }

    /**
     * Spp发送数据流
     * @param inputStream 发送的数据流
     * 注意自行加密
     */
    fun sendFile(inputStream: InputStream): Boolean {
        // Only one send job runs at a time. If a job exists that has neither completed nor been
        // cancelled, the call returns true without sending anything, so the new data is not
        // queued.
        if (mSendJob != null) {
            if (!mSendJob!!.isCompleted) {
                if (!mSendJob!!.isCancelled) {
                    return true
                }
            }
        }
        // Runs on the IO dispatcher because writing to the socket stream blocks.
        mSendJob = GlobalScope.launch(Dispatchers.IO) {
            StreamSendCoroutine(inputStream, this@BluetoothDeviceWrapper)
        }
        return true
    }

    /*
     * 停止发送
     */
    fun stopSend() {
        // Cancelling only requests a stop; the job ends at its next suspension point.
        if (mSendJob != null) {
            mSendJob!!.cancel()
            mPauseSend = false
        }
    }

    /*
     * 暂停发送
     */
    fun pauseSend(): Boolean {
        mPauseSend = true
        return true
    }

    /*
     * 继续发送
     */
    fun continueSend(): Boolean {
        mPauseSend = false
        return true
    }

    /**
     * Stored for use by the send coroutines; this class itself does not read it.
     */
    fun setSendInterval(mSendInterval: Long) {
        this.mSendInterval = mSendInterval
    }

    fun setCharacteristic(fscSppCentralCallbacks: FscSppCentralCallbacks) {
        mFscSppCentralCallbacks = fscSppCentralCallbacks
    }

    /**
     * 使用已连接的socket并开始接收数据
     */
    @Throws(IOException::class)
    fun setSocket(socket: BluetoothSocket, fscSppCentralCallbacks: FscSppCentralCallbacks) {
        // Adopts a socket that is already connected instead of opening one through
        // internalConnect.
        mSocket = socket
        mFscSppCentralCallbacks = fscSppCentralCallbacks
        // The streams must be assigned before internalReceive runs, because its loop exits
        // immediately when mInputStream is null.
        mInputStream = socket.inputStream
        mOutputStream = socket.outputStream
        internalReceive()
        // Posted so that both callbacks run on the main thread.
        mHandler.post {
            mConnectCallback.success(this)
            MsgLogger.d("SPP setSocket sppPeripheralConnected => Spp连接成功")
            fscSppCentralCallbacks.sppPeripheralConnected(mDevice, mConnectType)
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // internalDisconnect posts mConnectCallback.failure. This method then adds the
        // disconnected report, which internalDisconnect does not send on its own.
        MsgLogger.d("SPP disconnect => 调用断开连接")
        internalDisconnect()
        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
    }

    //--------------------------------Queue实现-------------------------------------------

    /**
     * 取出下一个请求并执行
     */
    private fun enqueue() {
        // Queue.remove throws NoSuchElementException on an empty queue. Mapping it to null is how
        // nextRequest learns that every step has run.
        try {
            mRequest = mRequests.remove()
        } catch (e: NoSuchElementException) {
            mRequest = null
        }
        nextRequest(false)
    }

    /**
     * 清空任务队列并释放请求对象
     */
    private fun clearQueue() {
        mRequest = null

        mAtQueue.clear()
        mReadQueue.clear()

        mFacpQueue.clear()

        mRequests.clear()
    }

    /**
     * 向队列中加入连接请求
     */
    private fun initQueue() {
        mRequests.add(Request(Type.CONNECT))
    }


    /**
     * 根据不同的请求状态做不同的处理
     */
    private fun nextRequest(isAddQueue: Boolean) {
        //队列已执行完毕，通知连接成功
        if (mRequest == null) {
            // Example: the connect queue CONNECT, RECEIVE, ENCRYPT runs internalConnect, then
            // nextRequest(true) pops RECEIVE, internalReceive pops ENCRYPT, the AUTH reply pops
            // nothing, mRequest becomes null, and this branch reports success.
            MsgLogger.d("SPP nextRequest 连接时间为 => ${System.currentTimeMillis() - mStartTimer}")
            mIsConnect = true
            // A delay of 0 still switches the callbacks onto the main looper, since this method is
            // often called from an IO coroutine.
            mHandler.postDelayed(
                {
                    //连接成功后的回调方法
                    mConnectCallback.success(this)
                    mFscSppCentralCallbacks.sppPeripheralConnected(mDevice, mConnectType)
                }, 0
            )
            return
        }
        // true means the current step has finished and the next one should be popped. false means
        // the step now in mRequest should be run.
        if (isAddQueue) {
            enqueue()
        } else {
            // Each handler finishes by calling nextRequest(true), directly or when its reply
            // arrives, so the steps run strictly one after another. Types without a branch stop
            // the queue.
            when (mRequest!!.type) {
                Type.CONNECT -> internalConnect()
                Type.OTA -> internalOTA()
                Type.RECEIVE -> internalReceive()
                Type.ENCRYPT -> internalSendEncrypt()
                Type.DISCONNECT -> {
                    MsgLogger.d("SPP nextRequest => 手动断开连接")
                    internalDisconnect()
                    mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                }
                Type.AT -> internalAt()
                Type.VERIFY_OTA -> internalVerifyOTA()
                else -> return
            }
        }
    }

    //---------------------------内部实现------------------------------------------------------
    /*
     * 真正开启Spp请求连接，失败后最多再重试两次
     */
    @SuppressLint("MissingPermission")
    private fun internalConnect() {

        // Makes up to three attempts. Each one builds a fresh socket through initSocket, waits 200
        // ms and calls the blocking connect(). An IOException leads to a 3 s pause and the next
        // attempt. connect() returning with the socket unconnected disconnects without a retry.
        mConnectJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                initSocket()
                delay(200)
                mSocket?.connect()
                if (mSocket?.isConnected == true) {
                    MsgLogger.d("SPP  initSocket mSocket?.isConnected => ${mSocket?.isConnected}")
                    delay(200)
                    // Advancing from this IO coroutine means the next step's handler also starts
                    // on this thread.
                    nextRequest(true)
                } else {
                    MsgLogger.d("SPP  => 连接失败断开连接1")
                    //关闭Socket
                    internalDisconnect()
                    mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                }
            } catch (e: IOException) {
                // Second attempt, made after the first connect() threw.
                try {
                    delay(3000)
                    initSocket()
                    delay(200)
                    mSocket?.connect()
                    if (mSocket?.isConnected == true) {
                        nextRequest(true)
                    } else {
                        MsgLogger.e("SPP  => 连接失败断开连接2")
                        internalDisconnect()
                        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                    }
                } catch (e2: IOException) {
                    // Third and last attempt.
                    try {
                        delay(3000)
                        initSocket()
                        delay(200)
                        mSocket?.connect()
                        if (mSocket?.isConnected == true) {
                            nextRequest(true)
                        } else {
                            MsgLogger.e("SPP  => 连接失败断开连接3")
                            internalDisconnect()
                            mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                        }
                    } catch (e3: IOException) {
                        // After three failures, the disconnected report is joined by an OTA
                        // failure at 0 percent, whichever connect variant started the queue.
                        e3.printStackTrace()
                        MsgLogger.e("SPP  => 连接失败断开连接4")
                        MsgLogger.e("SPP  => 升级失败")
                        internalDisconnect()
                        mFscSppCentralCallbacks.otaProgressUpdate(
                            mDevice.address,
                            0f,
                            XmodemUtils.OTA_STATUS_FAILED
                        )
                        mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                        e3.printStackTrace()
                        mReceiveJob?.cancel()
                    }
                }
            }
        }
    }

    /**
     *启动接收数据线程
     */
    private fun internalReceive() {
        //启动接收数据线程
        mReceiveJob =
            GlobalScope.launch(Dispatchers.IO) {
                // A single read returns whatever bytes have arrived, so one device message may be
                // split across chunks or merged with another. Every text check below sees only one
                // chunk.
                val buffer = ByteArray(1024)
                var bytes: Int
                // When there is no stream the loop never starts, but the nextRequest(true) at the
                // end of this method still advances the queue.
                val inputStream = mInputStream ?: return@launch
                while (isActive) {
                    try {
                        bytes = inputStream.read(buffer)
                        // End of stream ends the loop without a disconnect callback.
                        if (bytes == -1) break
                        System.currentTimeMillis()
                        val reveByte = buffer.copyOf(bytes)
                        // Decoded as UTF-8 only for the text matching below; the callbacks also
                        // receive the raw bytes and their hex form.
                        val reveValue = String(reveByte, Charsets.UTF_8)
                        // Any chunk in this phase removes the 6 s authentication timeout, even one
                        // without AUTH. Such chunks are dropped and not forwarded.
                        if (mFscEncryptApiImp != null && mReceivePasswordInfo == null) {
                            //加密认证阶段
                            mHandler.removeCallbacks(mTimeOutRunnable)
                            MsgLogger.e(
                                "SPP", "加密数据 => ${reveByte.bytesToHex()}  strValue=> $reveValue"
                            )
                            if (reveValue.contains("AUTH")) {
                                // A rejected AUTH reply tears the link down instead of advancing
                                // the queue.
                                if (!mFscEncryptApiImp!!.verifyEncrypted(reveByte)) {
                                    MsgLogger.d("SPP  => 验证失败.")
                                    internalDisconnect()
                                    mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                } else {
                                    // Storing the accepted reply ends the authentication phase, so
                                    // all later chunks take the else branch.
                                    mReceivePasswordInfo = reveByte
                                    MsgLogger.d("SPP  => 验证通过.")
                                    nextRequest(true)
                                }
                            }
                        } else {
                            //返回数据回调
                            if (mConnectType != ConnectType.MODIFY) {
                                mFscSppCentralCallbacks.packetReceived(
                                    mAddress,
                                    reveValue,
                                    reveByte.bytesToHex(),
                                    reveByte
                                )
                            }
                            // This exists only on the verify path, and it receives every chunk,
                            // including the AT replies handled below.
                            if (this@BluetoothDeviceWrapper::mOtaCallbacks.isInitialized) {
                                mOtaCallbacks.packetReceived(
                                    mAddress,
                                    reveValue,
                                    reveByte.bytesToHex(),
                                    reveByte
                                )
                            }
                            // Only an exact chunk match counts, and only while the AT request is
                            // current. The match removes the 3 s AT timeout, announces AT mode and
                            // advances the queue.
                            if (reveValue == "\$OK,Opened\$") {
                                if (mRequest?.type == Type.AT) {
                                    mHandler.removeCallbacks(mModifyTimeOutRunnable)
                                    mFscSppCentralCallbacks.startATCommand()
                                    nextRequest(true)
                                }
                            } else {
                                // Maps replies to atCommandCallBack arguments. Commands without
                                // '=' get 5 and take their param from the reply; commands with '='
                                // get 6 and take it from the command. The last argument is 3 on
                                // ERROR and 2 otherwise, except AT+VER= and AT+ADDR=, which always
                                // get 3. Every chunk other than "$OK,Opened$" then calls
                                // internalSendATCommand, which sends the next queued command or
                                // calls endATCommand.
                                mCommand?.let {
                                    if (reveValue.contains("ERROR")) {
                                        if (!it.contains("=")) {
                                            val param = getParam(reveValue)
                                            mFscSppCentralCallbacks.atCommandCallBack(it, param, 5, 3)
                                        } else {
                                            val param = getParam(it)
                                            mFscSppCentralCallbacks.atCommandCallBack(
                                                it,
                                                param,
                                                6,
                                                3
                                            )
                                        }
                                    } else {
                                        MsgLogger.e(TAG, "it => $it")
                                        if (!it.contains("=")) {
                                            val param = getParam(reveValue)
                                            MsgLogger.e(TAG, "receiveTemp => $param")
                                            // Only the plain query AT+VER updates mModuleVersion.
                                            // A reply that does not parse leaves version at 0, and
                                            // 0 is stored.
                                            if (it == "AT+VER" && param != null) {
                                                var version = 0
                                                try {
                                                    version = Integer.parseInt(parsingVersion(param))
                                                } catch (e: Exception) {
                                                    MsgLogger.e("SPP  => $e")
                                                }
                                                mModuleVersion = version
                                            }
                                            MsgLogger.e("SPP  => $mModuleVersion")
                                            mFscSppCentralCallbacks.atCommandCallBack(
                                                it,
                                                param,
                                                5,
                                                2
                                            )
                                        } else {
                                            if (it.contains("AT+VER=") || it.contains("AT+ADDR=")) {
                                                val param = getParam(it)
                                                mFscSppCentralCallbacks.atCommandCallBack(
                                                    it,
                                                    param,
                                                    6,
                                                    3
                                                )
                                            } else {
                                                MsgLogger.e("SPPBluetoothDevice", "param => ${getParam(it)}")
                                                val param = getParam(it)
                                                mFscSppCentralCallbacks.atCommandCallBack(
                                                    it,
                                                    param,
                                                    6,
                                                    2
                                                )
                                            }
                                        }
                                    }
                                }
                                //继续发送队列中的下一条AT指令
                                internalSendATCommand()
                            }
                        }
                        System.currentTimeMillis()
                    } catch (e: IOException) {
                        // internalDisconnect cancels this job before closing the socket. The
                        // blocked read then throws, but isActive is already false, so the
                        // disconnect is not reported twice.
                        e.printStackTrace()
                        MsgLogger.e(" IOException => ${e.message}")
                        if (isActive) {
                            internalDisconnect()
                            mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                        }
                        cancel()
                    }
                }
            }
        // Advances right after launching, without waiting for data, so the read loop runs
        // alongside the following steps.
        nextRequest(true)
    }

    /**
     * Watchdog for the framed upgrade. It is re-armed for 20 s after each host frame and posted
     * with 10 ms to fail at once on an error. It reports failure at 0 percent but does not call
     * sppPeripheralDisconnected.
     */
    private var mUpgradeTimeOutRunnable: Runnable = object : Runnable {
        override fun run() {
            MsgLogger.d(
                "SPPBluetoothDevice",
                "SPP mUpgradeTimeOutRunnable 升级交互超过一段时间没有响应断开连接"
            )
            internalDisconnect()
            mFscSppCentralCallbacks.otaProgressUpdate(
                mAddress,
                0f,
                XmodemUtils.OTA_STATUS_FAILED
            )
        }
    }

    private val mTimeOutRunnable: Runnable = object : Runnable {
        // The authentication timeout, armed for 6 s by internalSendEncrypt and removed when any
        // chunk arrives during the authentication phase.
        override fun run() {
            MsgLogger.d("SPP mTimeOutRunnable => 连接超时断开连接")
            internalDisconnect()
            mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
        }
    }

    //AT指令模式无回复时断开连接
    private val mModifyTimeOutRunnable: Runnable = object : Runnable {
        // Armed for 3 s by internalAt. It is removed by "$OK,Opened$" while the AT request is
        // current, by a model match in internalVerifyOTA, or by internalDisconnect.
        override fun run() {
            internalDisconnect()
            MsgLogger.d("SPP mModifyTimeOutRunnable 发送AT指令超过一段时间无回复断开连接")
            mFscSppCentralCallbacks.connectToModifyFail()
        }
    }

    //发送$OpenFscAtEngine$进入AT指令模式
    private fun internalAt() {
        MsgLogger.d("SPP internalAt => 发送OpenFscAtEngine")
        // The timeout is posted before the command is written, so a fast reply on the IO thread
        // always finds a callback to remove.
        mHandler.postDelayed(
            mModifyTimeOutRunnable, 3000
        )
        send("\$OpenFscAtEngine\$".toByteArray())
    }

    /**
     * 发送加密认证信息
     */
    private fun internalSendEncrypt() {
        MsgLogger.d("SPP internalSendEncrypt => 发送加密信息")
        // Copied into a local so the null check and the write use the same value.
        val passwordInfo = mSendPasswordInfo
        if (passwordInfo == null) {
            nextRequest(true)
            return
        }
        // The queue advances only when internalReceive accepts the AUTH reply; with no reply at
        // all, mTimeOutRunnable disconnects after 6 s.
        mHandler.postDelayed(mTimeOutRunnable, 6000)
        MsgLogger.d("SPP mSendPasswordInfo => ${passwordInfo.size} bytes")
        // Written directly to the stream, not through send, so the one-active-send-job rule does
        // not apply.
        mOutputStream?.write(passwordInfo)
    }

    @SuppressLint("MissingPermission")
    private fun internalOTA() {
        // An invalid file disconnects and reports a failure here, without sending EnterDFU or
        // advancing the queue.
        dfuFileInfo = OtaUtils.checkDfuFile(mDfuFile)
        if (dfuFileInfo == null) {
            internalDisconnect()
            mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
            mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
            return
        }
        // The reader is launched before EnterDFU is sent so that the device's first reply is not
        // missed. It replaces mReceiveJob.
        mReceiveJob = GlobalScope.launch(Dispatchers.IO) {
            val buffer = ByteArray(512)
            val inputStream = mInputStream
            // Only the first chunk can start an upgrade. A later chunk that reaches an onActivate
            // check ends the coroutine.
            var onActivate = true
            if (inputStream != null) {
                try {
                    while (isActive) {
                        val len = inputStream.read(buffer)
                        if (len == -1) {
                            break
                        }
                        val dataBytes = buffer.copyOf(len)
                        val strValue = String(dataBytes)
                        Logger.e("SPP 固件升级返回的数据 strValue =>  $strValue")
                        // More than 14 characters guarantees that substring(11, 15) is in range.
                        // Characters 3..6 hold the module version, 7..10 the bootloader and 11..14
                        // the model code.
                        if (strValue.length > 14 && strValue.contains("OK$")) {
                            mFscSppCentralCallbacks.packetReceived(
                                mAddress,
                                strValue,
                                strValue.toHexString(),
                                dataBytes
                            )
                            val moduleVersion =
                                FileUtil.stringToInt(strValue.substring(3, 7))
                            val firmwareVersion = dfuFileInfo!!.versionStart
                            val bootloaderVersion =
                                FileUtil.stringToInt(strValue.substring(7, 11))
                            val localBootloaderVersion = dfuFileInfo!!.bootloader
                            val modelCode =
                                FileUtil.stringToInt(strValue.substring(11, 15))
                            val firmModelCode = dfuFileInfo!!.type_model
                            MsgLogger.d(
                                "SPP internalOTA 模块版本 => $moduleVersion 固件版本 => $firmwareVersion"
                                        + "     模块型号 => $modelCode 固件型号 => $firmModelCode"
                            )
                            // After cancel(), continue re-tests isActive, which is now false, so
                            // the read loop exits and no upgrade runs.
                            if (modelCode != firmModelCode) {
                                internalDisconnect()
                                mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    0f,
                                    XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED
                                )
                                cancel()
                                continue
                            }
                            // On this path the whole file is decrypted. A header field, read from
                            // its hex text and byte-reversed by bigEndianToLittleEndian, gives the
                            // firmware length in hex, and the firmware is copied starting at
                            // offset 1024.
                            if (modelCode in 80..89) {
                                val buf = TeaCode().brinovia_decryption(mDfuFile)
                                val bufValue = buf.bytesToHex()
                                val modelCodeNameStr = bufValue.substring(18, 30)
                                val modelCodeNameValue =
                                    bigEndianToLittleEndian(modelCodeNameStr.replace(" ", ""))
                                fileTotalSize = modelCodeNameValue.toInt(16)
                                firmware = ByteArray(fileTotalSize)
                                System.arraycopy(
                                    buf, 1024, firmware, 0, fileTotalSize
                                )
                                val firmwareValue = firmware!!.bytesToHex()
                                val modelNameByteStr =
                                    firmwareValue.substring(0, 23).replace(" ", "")
                                val modelName = FileUtil.hexToString(modelNameByteStr)
                                // The firmware's leading bytes, read as text, must equal this
                                // fixed marker before the framed protocol is used.
                                if ("APPUHDR5" == modelName) {
                                    cmdParser = CmdParser()
                                    receivePacket = ReceivePacketData()
                                    cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_HA
                                    isModuleIn80To89 = true
                                    // Leaving the version loop without checking moduleVersion
                                    // hands the same stream to the framed loop below.
                                    break
                                } else {
                                    MsgLogger.e("SPP internalOTA => 模块和固件匹配不上")
                                    internalDisconnect()
                                    mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                    mFscSppCentralCallbacks.otaProgressUpdate(
                                        mAddress,
                                        0f,
                                        XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED
                                    )
                                    cancel()
                                    continue
                                }
                            }
                            // Rejects a module whose reported version is lower than the file's
                            // versionStart.
                            if (moduleVersion < firmwareVersion) {
                                MsgLogger.e("SPP internalOTA => App版本过低")
                                internalDisconnect()
                                mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    0f,
                                    XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED
                                )
                                cancel()
                                continue
                            }
                            if (!onActivate) {
                                return@launch
                            }
                            //判断是否需要断开连接重连才进行升级动作
                            if (OtaUtils.needsReconnect(mDfuFile)) {
                                // The reconnect retry coroutine is launched as a child of this
                                // reader; otherwise the service is bound on the current link.
                                MsgLogger.e("SPP internalOTA => 需要断开连接.")
                                launch { InternalOtaRetryCoroutine(this@BluetoothDeviceWrapper) }
                            } else {
                                MsgLogger.e("SPP internalOTA => 不需要断开连接.")
                                bindService()
                            }
                        } else {
                            // A first chunk that does not look like a version reply still binds
                            // the service with no checks at all.
                            if (!onActivate) {
                                return@launch
                            }
                            bindService()
                        }
                        onActivate = false
                    }
                } catch (e: IOException) {
                    // A read failure only ends this reader, with no callback here.
                    e.printStackTrace()
                    MsgLogger.d("SPP interOTA 接收时断开连接2 IOException => ${e.message}")
                }
            }
            // appParseCommandLine blocks for one read and parses at most one frame. The inner loop
            // then handles frames while startUpdateFlag is true, so nothing is dispatched until
            // START_SYNC arrives.
            if (isModuleIn80To89) {
                //80-89系列模块按帧协议进行升级
                while (isActive) {
                    appParseCommandLine()
                    while (startUpdateFlag) {
                        // Reply sequence: START_SYNC gets ABORT_REQ, ABORT_CFM gets SYNC_REQ,
                        // SYNC_CFM gets START_REQ, and START_CFM gets START_DATA_REQ. Each
                        // DATA_BYTES_REQ gets a data frame. TRANSFER_COMPLETE_IND gets its RES and
                        // a reconnect, TRANSFER_COMPLETE_CFM gets IN_PROGRESS_RES, COMMIT_REQ gets
                        // COMMIT_CFM, and COMPLETE_IND finishes.
                        when (receivePacket!!.status.toInt()) {
                            UpgradeHostOpcode.UPGRADE_HOST_START_SYNC.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                sendUpgradePacket(UpgradeHostOpcode.UPGRADE_HOST_ABORT_REQ.value.toByte(), null, 0)
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    0f,
                                    XmodemUtils.OTA_STATUS_BEGIN
                                )
                            }
                            UpgradeHostOpcode.UPGRADE_HOST_ABORT_CFM.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                // The sync request carries the ids 1, 2, 3 and so on, one per slot
                                // in idInProgress.
                                val packetSyncReq = PacketSyncReq()
                                for (i in packetSyncReq.idInProgress.indices) {
                                    packetSyncReq.idInProgress[i] = (i + 1).toByte()
                                }
                                sendUpgradePacket(
                                    UpgradeHostOpcode.UPGRADE_HOST_SYNC_REQ.value.toByte(),
                                    packetSyncReq.idInProgress,
                                    packetSyncReq.idInProgress.size
                                )
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                            }
                            UpgradeHostOpcode.UPGRADE_HOST_SYNC_CFM.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                sendUpgradePacket(UpgradeHostOpcode.UPGRADE_HOST_START_REQ.value.toByte(), null, 0)
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                            }
                            UpgradeHostOpcode.UPGRADE_HOST_START_CFM.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                sendUpgradePacket(UpgradeHostOpcode.UPGRADE_HOST_START_DATA_REQ.value.toByte(), null, 0)
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                            }
                            UpgradeHostOpcode.UPGRADE_HOST_DATA_BYTES_REQ.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                // A frame is the payload plus 9 bytes, and the payload is reqSize
                                // plus one flag byte. The largest request, 502, therefore gives
                                // 503 + 9 = 512 bytes, which fills the frame buffer exactly.
                                if (receivePacket!!.reqSize !in 0..MAX_UPGRADE_DATA_SIZE) {
                                    MsgLogger.e("SPP internalOTA => 请求的数据长度无效 ${receivePacket!!.reqSize}")
                                    startUpdateFlag = false
                                    mHandler.postDelayed(mUpgradeTimeOutRunnable, 10)
                                } else {
                                    val packetTransport = PacketTransport()
                                    // Example: with fileTotalSize 1000, upgradeLength 900 and
                                    // reqSize 200, the sum 1100 reaches the end. moredata becomes
                                    // 1, reqSize is trimmed to 100, bytes 900..999 are sent, and
                                    // upgradeLength ends at 1000.
                                    if (upgradeLength + receivePacket!!.reqSize < fileTotalSize) {
                                        packetTransport.moredata = 0
                                    } else if (upgradeLength + receivePacket!!.reqSize >= fileTotalSize) {
                                        //最后一包
                                        packetTransport.moredata = 1
                                        receivePacket!!.reqSize = fileTotalSize - upgradeLength
                                    }
                                    packetTransport.data = firmware!!.copyOfRange(
                                        upgradeLength,
                                        upgradeLength + receivePacket!!.reqSize
                                    )
                                    val moreDataFlag = ByteArray(1)
                                    if (packetTransport.moredata == 0) {
                                        moreDataFlag[0] = 0
                                    } else {
                                        moreDataFlag[0] = 1
                                    }
                                    // The payload is the moredata byte followed by the data, which
                                    // is why the length passed is reqSize + 1.
                                    val dataPacket = BT1038Utils.byteMerge(moreDataFlag, packetTransport.data)
                                    upgradeLength += receivePacket!!.reqSize
                                    sendUpgradePacket(
                                        UpgradeHostOpcode.UPGRADE_HOST_DATA.value.toByte(),
                                        dataPacket,
                                        receivePacket!!.reqSize + 1
                                    )
                                    // The last data frame is followed, after 100 ms, by
                                    // IS_CSR_VALID_DONE_REQ.
                                    if (packetTransport.moredata > 0) {
                                        delay(100)
                                        MsgLogger.d(
                                            "SPPBluetoothDevice",
                                            "SPP packetTransport.moredata => ${packetTransport.moredata}"
                                        )
                                        sendUpgradePacket(
                                            UpgradeHostOpcode.UPGRADE_HOST_IS_CSR_VALID_DONE_REQ.value.toByte(),
                                            null,
                                            0
                                        )
                                    }
                                    mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                                    //进度更新，最多显示99%
                                    val percent = upgradeLength / (fileTotalSize / 100f)
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        if (lastPercent >= 99f) {
                                            lastPercent = 99f
                                        }
                                        mFscSppCentralCallbacks.otaProgressUpdate(
                                            mAddress,
                                            lastPercent,
                                            XmodemUtils.OTA_STATUS_PROCESSING
                                        )
                                    }
                                }
                            }
                            // After replying, the link is closed and reopened up to three times.
                            // initSocket replaces mInputStream, and appParseCommandLine reads that
                            // field on every call, so later frames come from the new socket.
                            UpgradeHostOpcode.UPGRADE_HOST_TRANSFER_COMPLETE_IND.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                sendUpgradePacket(
                                    UpgradeHostOpcode.UPGRADE_HOST_TRANSFER_COMPLETE_RES.value.toByte(),
                                    byteArrayOf(0),
                                    1
                                )
                                delay(200)
                                //传输完成后断开重连，最多尝试三次
                                try {
                                    // The old socket is closed only if it is still connected,
                                    // followed by a 3 s wait before the new one is built.
                                    if (mSocket?.isConnected == true) {
                                        mSocket?.close()
                                        delay(3000)
                                    }
                                    initSocket()
                                    MsgLogger.d("SPP internalOTABT1038 第一次进行断开重连.")
                                    mSocket?.connect()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    delay(3000)
                                    try {
                                        initSocket()
                                        MsgLogger.d("SPP internalOTABT1038 第二次进行断开重连.")
                                        mSocket?.connect()
                                    } catch (e2: IOException) {
                                        e2.printStackTrace()
                                        delay(3000)
                                        try {
                                            initSocket()
                                            MsgLogger.d(
                                                "SPPBluetoothDevice",
                                                "SPP internalOTABT1038 第三次进行断开重连."
                                            )
                                            mSocket?.connect()
                                        } catch (e3: IOException) {
                                            e3.printStackTrace()
                                            MsgLogger.d(
                                                "SPPBluetoothDevice",
                                                "SPP internalOTABT1038 IOException => ${e3.message}"
                                            )
                                            MsgLogger.e("SPP internalOTABT1038 => 升级失败断开连接.")
                                            // The failure is reported with the last progress
                                            // value, not 0, before the full disconnect.
                                            mFscSppCentralCallbacks.otaProgressUpdate(
                                                mAddress,
                                                lastPercent,
                                                XmodemUtils.OTA_STATUS_FAILED
                                            )
                                            disconnect()
                                        }
                                    }
                                }
                            }
                            UpgradeHostOpcode.UPGRADE_HOST_TRANSFER_COMPLETE_CFM.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                sendUpgradePacket(
                                    UpgradeHostOpcode.UPGRADE_HOST_IN_PROGRESS_RES.value.toByte(),
                                    byteArrayOf(0),
                                    1
                                )
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                            }
                            UpgradeHostOpcode.UPGRADE_HOST_COMMIT_REQ.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                sendUpgradePacket(
                                    UpgradeHostOpcode.UPGRADE_HOST_COMMIT_CFM.value.toByte(),
                                    byteArrayOf(0),
                                    1
                                )
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 20000)
                            }
                            // Clearing the flag ends the inner loop, and cancelling mReceiveJob,
                            // which is this coroutine, ends the outer one. The link itself stays
                            // open.
                            UpgradeHostOpcode.UPGRADE_HOST_COMPLETE_IND.value -> {
                                mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
                                startUpdateFlag = false
                                delay(100)
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    mAddress,
                                    100f,
                                    XmodemUtils.OTA_STATUS_FINISH
                                )
                                mReceiveJob?.cancel()
                            }
                            // sendBufBakLength holds the last frame's length and bytes 1.. of
                            // sendBufBak hold the frame. A positive length resends that frame with
                            // a 5 s watchdog.
                            UpgradeHostOpcode.UPGRADE_HOST_ERROR_RECEIVE.value -> {
                                //重发上一帧
                                if (sendBufBakLength > 0) {
                                    val resend = ByteArray(sendBufBakLength)
                                    System.arraycopy(sendBufBak, 1, resend, 0, sendBufBakLength)
                                    send(resend)
                                    mHandler.postDelayed(mUpgradeTimeOutRunnable, 5000)
                                }
                            }
                            // Stops the exchange and lets the 10 ms watchdog report the failure
                            // and tear down.
                            UpgradeHostOpcode.UPGRADE_HOST_ERROR_SEND.value -> {
                                startUpdateFlag = false
                                mHandler.postDelayed(mUpgradeTimeOutRunnable, 10)
                            }
                        }
                        // The parsed fields are zeroed so the next pass dispatches only a newly
                        // completed frame, not the previous frame's opcode again.
                        if (startUpdateFlag) {
                            receivePacket!!.status = 0
                            receivePacket!!.reqSize = 0
                            receivePacket!!.offset = 0
                            appParseCommandLine()
                        }
                    }
                }
            }
        }
        // The Int is written into the string template as a decimal digit, so the device receives
        // the ASCII text "EnterDFU0" or "EnterDFU1".
        val byte = if (mReset) 0x01 else 0x00
        val string = "EnterDFU$byte"
        val sendBytes = string.toByteArray()
        send(sendBytes)
    }

    private fun internalVerifyOTA() {
        MsgLogger.e("SPP internalVerifyOTA 开始带验证的OTA升级")
        // The file is checked before any AT traffic, and an invalid file fails the same way as in
        // internalOTA.
        dfuFileInfo = OtaUtils.checkDfuFile(mDfuFile)
        if (dfuFileInfo == null) {
            internalDisconnect()
            mFscSppCentralCallbacks.sppPeripheralDisconnected(mAddress)
            mFscSppCentralCallbacks.otaProgressUpdate(mAddress, 0f, XmodemUtils.OTA_STATUS_FAILED)
            return
        }
        val modelName = OtaUtils.getModelName(dfuFileInfo!!.type_model)
        val dfuVersionStart = dfuFileInfo!!.versionStart
        // internalReceive forwards every chunk here. "$OK,Opened$" triggers an AT+VER query, and
        // the reply containing VER decides whether the upgrade proceeds.
        mOtaCallbacks = object : FscSppCentralCallbacksImp() {
            @RequiresApi(0)
            @SuppressLint("MissingPermission")
            override fun packetReceived(
                address: String,
                strValue: String,
                dataHexString: String,
                data: ByteArray
            ) {
                super.packetReceived(address, strValue, dataHexString, data)
                // Removing the 6 s OTA timeout here means only the 3 s AT timeout remains until
                // the VER reply arrives.
                if (strValue == "\$OK,Opened\$") {
                    //去除蓝牙发送指令超时Runnable
                    mHandler.removeCallbacks(mOtaFailedRunnable)
                    run {
                        val MSSG = "AT+VER\r\n"
                        send(MSSG.toByteArray())
                    }
                } else {
                    if (strValue.contains("VER")) {
                        run {
                            var bfVersion = 0
                            if (mCheckModuleVersion) {
                                try {
                                    var valueVer: String
                                    // Example: "X,V1.2.3" gives "V123" from the second comma field
                                    // and then 123 after the first character is dropped. Without
                                    // ",V", "VER=4.5,abc" gives "45" from the text after '=' in
                                    // the first field.
                                    if (strValue.contains(",V")) {
                                        valueVer = strValue.split(",")
                                            .toTypedArray()[1].replace(".", "")
                                        valueVer = valueVer.substring(1)
                                    } else {
                                        val strs: Array<String?> =
                                            strValue.split(",").toTypedArray()
                                        valueVer = strs[0]!!.split("=").toTypedArray()[1].replace(".", "")
                                    }
                                    bfVersion = Integer.parseInt(valueVer)
                                } catch (nfe: NumberFormatException) {
                                    // When parsing fails, the fallback takes the whole second
                                    // comma field as an integer, or 0 if it is missing or not
                                    // numeric.
                                    val strs: Array<String?> =
                                        strValue.split(",").toTypedArray()
                                    bfVersion = strs.getOrNull(1)?.toIntOrNull() ?: 0
                                }
                            } else {
                                // With the check disabled, any dfuVersionStart passes the
                                // comparison below.
                                bfVersion = Int.MAX_VALUE
                            }
                            MsgLogger.e(
                                "SPP internalVerifyOTA => 设备型号为 "
                                        + strValue + " 固件型号为 " + modelName + " 模块版本 => " + bfVersion
                                        + " 固件版本 => " + dfuVersionStart
                            )
                            // The check dfuVersionStart <= bfVersion applies to every alternative,
                            // so a reply that contains the model name or any listed number passes
                            // only with a high enough version.
                            if ((strValue.contains(modelName)
                                || strValue.contains("836")
                                || strValue.contains("986")
                                || strValue.contains("982")
                                || strValue.contains("981")
                                || strValue.contains("1036")
                                || strValue.contains("826")
                                || strValue.contains("936")
                                || strValue.contains("955")
                                || strValue.contains("909C")
                                || strValue.contains("930")) && dfuVersionStart <= bfVersion
                            ) {
                                // On a match the current link is closed before the follow-up OTA
                                // coroutine is launched.
                                MsgLogger.d("SPP internalVerifyOTA => 模块型号符合")
                                mHandler.removeCallbacks(mModifyTimeOutRunnable)
                                MsgLogger.d("SPP internalVerifyOTA => 空中升级断开连接")
                                internalDisconnect()
                                GlobalScope.launch { VerifyOtaCoroutine(this@BluetoothDeviceWrapper) }
                            } else {
                                // On a mismatch only the failure status and failure callback are
                                // reported; sppPeripheralDisconnected is not called.
                                mFscSppCentralCallbacks.otaProgressUpdate(
                                    address,
                                    0f,
                                    XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED
                                )
                                MsgLogger.d("SPP internalVerifyOTA packetReceived => 模块型号不符合,断开连接")
                                internalDisconnect()
                            }
                        }
                    }
                }
            }
        }
        //发送$OpenFscAtEngine$
        val timeOut: Long = 6000
        // This 6 s timeout covers the AT engine opening and is removed on "$OK,Opened$";
        // internalAt adds its own 3 s timeout on top.
        mHandler.postDelayed(mOtaFailedRunnable, timeOut)
        internalAt()
    }


    /**
     * @throws IOException socket.close()异常
     * 断开连接并关闭并释放资源
     */
    private fun internalDisconnect() {
        // Order: unbind OTAService (never bound on the 80..89 path), remove the timeouts,
        // cancel jobs, clear the queue, close streams and socket, then post failure. Cancelling
        // mReceiveJob does not interrupt a blocked read; closing the socket does. The upgrade
        // watchdog and the pending auth, AT and OTA-start timeouts are all removed.
        MsgLogger.e("SPP  => 断开连接")
        //关闭服务接口
        if (!isModuleIn80To89) {
            unbindService()
        }
        //去除关闭空中升级Runnable
        mHandler.removeCallbacks(mUpgradeTimeOutRunnable)
        mHandler.removeCallbacks(mTimeOutRunnable)
        mHandler.removeCallbacks(mModifyTimeOutRunnable)
        mHandler.removeCallbacks(mOtaFailedRunnable)
        mConnectJob?.cancel()
        clearQueue()
        mReceiveJob?.cancel()
        // If releaseSppSocket fails part way, its false result is ignored here, and the failure
        // callback is posted anyway.
        releaseSppSocket()
        mHandler.postDelayed(
            { mConnectCallback.failure(this) },
            0)
        mSocket?.close()
    }


    /**
     * 蓝牙SPP释放socket资源
     *
     * @return boolean 出现异常返回false，关闭成功返回true
     */
    internal fun releaseSppSocket(): Boolean {
        // Streams are closed before the socket. An exception on one close skips the remaining
        // closes and resets, so those fields keep their values.
        try {
            if (mInputStream != null) {
                mInputStream?.close()
            }
            mInputStream = null
            if (mOutputStream != null) {
                mOutputStream?.close()
            }
            mOutputStream = null
            if (mSocket != null) {
                mSocket?.close()
            }
            mSocket = null
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Description:这个函数用来设置发送的内容
     *
     * @param command  帧指令
     * @param len      包内数据的内容 长度
     * @param txBuffer 需要组帧的内容
     */
    private fun sendUpgradePacket(command: Byte, txBuffer: ByteArray?, len: Int) {
        // Frame layout: "FS", the command byte, a big-endian 16-bit payload length, the payload, a
        // big-endian CRC-16 over all preceding bytes, then "\r\n". The size is len + 9, so a frame
        // with no payload is 9 bytes.
        var allLength = 0
        val original = ByteArray(512)

        //设置帧头FS，2个字节
        System.arraycopy("FS".toByteArray(), 0, original, allLength, 2)
        allLength += 2
        //命令字
        original[2] = command
        allLength += 1
        //数据长度，高位字节在前，低位字节在后
        BT1038Utils.bigEndianStore16(
            original, allLength, len
        )
        //移动位置
        allLength += 2
        //包内数据
        if (len > 0) {
            // txBuffer must hold at least len bytes. A null buffer is allowed only with len 0,
            // which skips this copy.
            System.arraycopy(txBuffer, 0, original, allLength, len)
            allLength += len
        }
        //crc数据
        //单独copy一个数组，准备计算crc
        val crcoriginal = ByteArray(allLength)
        // The CRC covers the header and payload only, not the CRC or trailer bytes.
        System.arraycopy(original, 0, crcoriginal, 0, crcoriginal.size)
        BT1038Utils.bigEndianStore16(
            original, allLength, BT1038Utils.crc16CCITFalse(
                crcoriginal,
                crcoriginal.size
            )
        )
        allLength += 2
        //帧尾
        System.arraycopy("\r\n".toByteArray(), 0, original, allLength, 2)
        //长度位计算
        allLength += 2
        //备份本帧，出错时重发
        sendBufBakLength = allLength
        // Storing at offset 1 means bytes 1..allLength of sendBufBak mirror the frame, which is
        // how the resend branch copies it back.
        System.arraycopy(original, 0, sendBufBak, 1, allLength)
        val sendBuf = ByteArray(allLength)
        System.arraycopy(original, 0, sendBuf, 0, allLength)
        // Before each frame the calling thread sleeps 5 ms on API 27 and below, or 3 ms on API 28
        // and 29. Later versions do not pause.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            Thread.sleep(5)
            sendBuf.toHexString()
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
        ) {
            Thread.sleep(3)
            sendBuf.toHexString()
        }
        send(sendBuf)
    }

    /**
     * One blocking read is fed byte by byte through the header and trailer state machine. When the
     * state reaches W4_PROCESS, byte 2 becomes the opcode, and with at least 15 bytes reqSize and
     * offset are read as big-endian 32-bit values from bytes 3 and 7. The loop breaks after one
     * frame, so bytes after it in the same read are discarded.
     */
    private fun appParseCommandLine() {
        try {
            val inputStream = mInputStream ?: return
            val len = inputStream.read(sppStateBuffer)
            if (len != -1) {
                val line = ByteArray(len)
                System.arraycopy(sppStateBuffer, 0, line, 0, len)
                if (len > 0) {
                    for (i in 0 until len) {
                        val mCharacter = line[i]
                        if (cmdParserValidChar(mCharacter)) {
                            // bufSize is incremented after the store, so it always equals the
                            // number of bytes accepted so far.
                            cmdParser!!.buf[cmdParser!!.bufSize++] = mCharacter
                        } else {
                            // A rejected byte throws away the partial frame and waits for a new
                            // "F".
                            commandParserReset()
                        }
                        if (CmdStateT.CMD_PARSER_W4_PROCESS == cmdParser!!.cmdStateT) {
                            receivePacket!!.status = cmdParser!!.buf[2]
                            if (cmdParser!!.bufSize >= 15) {
                                receivePacket!!.reqSize =
                                    BT1038Utils.bigEndianRead32(cmdParser!!.buf, 3)
                                        .toInt()
                                receivePacket!!.offset =
                                    BT1038Utils.bigEndianRead32(cmdParser!!.buf, 7)
                                        .toInt()
                            }
                            //接受数据完成,开始解析
                            if (receivePacket!!.status.toInt() == UpgradeHostOpcode.UPGRADE_HOST_START_SYNC.value) {
                                // START_SYNC opens the transfer and restarts the firmware offset
                                // at 0.
                                startUpdateFlag = true
                                upgradeLength = 0
                            }
                            commandParserReset()
                            break
                        } else if (cmdParser!!.bufSize >= MAX_BUF_SIZE) {
                            commandParserReset()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // A read failure stops the transfer, runs the full disconnect and reports failure at
            // the last progress value.
            e.printStackTrace()
            startUpdateFlag = false

            //分区升级失败处理
            disconnect()
            mFscSppCentralCallbacks.otaProgressUpdate(
                mDevice.address,
                lastPercent,
                XmodemUtils.OTA_STATUS_FAILED
            )
        }
    }

    private fun cmdParserValidChar(mCharacter: Byte): Boolean {
        // A negative byte becomes a char above 0xFF, so it never equals any of the ASCII
        // characters tested below.
        val c = mCharacter.toInt().toChar()
        // Expects "F" then "S". After that every byte is kept: "\r" moves to W4_TN, and in W4_TN
        // "\n" completes the frame while any other byte returns to W4_TR. A null parser or any
        // other state rejects the byte.
        when (cmdParser?.cmdStateT) {
            CmdStateT.CMD_PARSER_W4_HA -> if ('F' == c) {
                cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_HT
            } else {
                return false
            }

            CmdStateT.CMD_PARSER_W4_HT -> if ('S' == c) {
                cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_TR
            } else {
                cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_HA
                return false
            }

            CmdStateT.CMD_PARSER_W4_TR ->                         // '\r'
                if ('\r' == c) {
                    cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_TN
                }

            CmdStateT.CMD_PARSER_W4_TN ->                         // \n
                if ('\n' == c) {
                    cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_PROCESS
                } else {
                    cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_TR
                }

            else -> return false
        }
        return true
    }

    private fun commandParserReset() {
        // Returns the parser to waiting for the "F" that starts the next frame.
        cmdParser!!.bufSize = 0
        cmdParser!!.cmdStateT = CmdStateT.CMD_PARSER_W4_HA
    }

    /**
     * bind方式服务
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The cast needs the binder to be OTAService.LocalBinder, which holds only for an
        // in-process service. The service then receives this wrapper to run the upgrade.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            MsgLogger.d("SPP onServiceConnected => 空中升级服务启动成功.")
            mOtaService = (service as OTAService.LocalBinder).service
            mOtaService.startOta(this@BluetoothDeviceWrapper)
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * 接口初始化数据
     */
    @SuppressLint("MissingPermission")
    internal fun initSocket() {
        // The default is written back into the shared static, so later connections in the process
        // also see it.
        if (FscSppCentralApiImp.CUSTOM_SPP_UUID.isNullOrBlank()) {
            FscSppCentralApiImp.CUSTOM_SPP_UUID = SPP_UUID
        }

        val  uuid : UUID =
                UUID.fromString(FscSppCentralApiImp.CUSTOM_SPP_UUID)
        MsgLogger.e(TAG, "CUSTOM_SPP_UUID => ${FscSppCentralApiImp.CUSTOM_SPP_UUID}")
        // An insecure RFCOMM socket needs no authenticated link key. It is created unconnected,
        // and callers must call connect(), but its streams can be fetched now.
        mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(uuid)
        mInputStream = mSocket?.inputStream
        mOutputStream = mSocket?.outputStream
    }

    /**
     * Reverses the byte order of a hex string, two characters per byte. Example: "00100000"
     * becomes "00001000", which toInt(16) turns into 4096.
     */
    private fun bigEndianToLittleEndian(bigEndianHex: String): String {
        // 按照每两个字符一组分割大端序的Hex字符串，并转换为字节数组（大端序顺序）
        val bigEndianBytes =
            bigEndianHex.chunked(2).map { it.toInt(16).toByte() }.toMutableList()

        // 逆序根据需要重新排列字节数组
        val bytes = bigEndianBytes.toByteArray()
        bytes.reverse() // 将数组按逆序排列

        // 转换逆序后的字节数组回Hex字符串（小端序表示）
        val littleEndianHex = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }

        return littleEndianHex
    }

    /**
     * 启动空中升级服务
     */
    internal fun bindService() {
        MsgLogger.d("SPP  => ${dfuFileInfo == null}")
        if (dfuFileInfo != null) {
            // The decrypted file goes into the bundle as a binder object under "bigData", and the
            // model code goes under "deviceModel".
            val dfuIntent = Intent(mContext, OTAService::class.java)
            val fileByte = TeaCode().brinovia_decryption(mDfuFile)
            MsgLogger.d("SPP  fileByte => ${fileByte.bytesToHex()}")
            val bundle = Bundle()
            val bigData = BigData(fileByte)
            bundle.putBinder("bigData", bigData)
            dfuIntent.putExtra("bundle", bundle)
            dfuIntent.putExtra("deviceModel", dfuFileInfo!!.type_model)
            //启动空中升级服务
            val result = mContext.applicationContext.bindService(
                dfuIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            MsgLogger.d("SPP bindService: 启动服务 result => $result")
        }
    }

    /**
     * 注销服务接口
     */
    private fun unbindService() {
        // Unbinds only after onServiceConnected has assigned mOtaService. The
        // IllegalArgumentException thrown for a connection that is not registered is caught.
        if (::mOtaService.isInitialized) {
            try {
                MsgLogger.d("SPP unbindService => 注销服务")
                mContext.applicationContext.unbindService(serviceConnection)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    //--------------------------------Interface-------------------------------------------------
    interface ConnectCallback {
        /**
         * success is posted when the queue empties or setSocket adopts a socket; failure is posted
         * by every internalDisconnect.
         */
        fun success(bleDevice: BluetoothDeviceWrapper)
        fun failure(bleDevice: BluetoothDeviceWrapper)
    }


    //OTA进入AT模式超时：断开连接并回调失败
    var mOtaFailedRunnable: Runnable = object : Runnable {
        // The 6 s guard armed by internalVerifyOTA. It disconnects fully and then reports the
        // AT-engine failure status.
        override fun run() {
            MsgLogger.e("SPP OTA 升级失败断开连接")
            disconnect()
            mFscSppCentralCallbacks.otaProgressUpdate(
                mAddress,
                0f,
                XmodemUtils.OTA_STATUS_AT_FAILED
            )
        }
    }

    //--------------------------------AT指令-------------------------------------------
    fun sendATCommand(command: Set<String>) {
        // Commands are appended in the set's iteration order and only the first is sent now. An
        // empty set calls endATCommand at once.
        for (element in command) mAtQueue.add(element)
        internalSendATCommand()
    }

    //发送队列中的下一条AT指令，队列为空时回调结束
    private fun internalSendATCommand() {
        // atCommand only records whether a command was sent; while it is still null, the queue was
        // empty and the end callback fires.
        var it: String?
        var atCommand: Unit? = null
        try {
            it = mAtQueue.remove()
        } catch (e: NoSuchElementException) {
            it = null
        }
        this.mCommand = it
        it?.let {
            MsgLogger.d("SPP internalSendATCommand => $it")
            // The 100 ms pause blocks whichever thread calls this, including the IO read loop.
            Thread.sleep(100)
            val commandMsg = "$it\r\n"
            send(commandMsg.toByteArray())
            atCommand = Unit
        }
        if (atCommand == null) {
            mFscSppCentralCallbacks.endATCommand()
        }
    }


    //发送指令
    fun send(bytes: ByteArray) {
        // Each call goes through sendFile, so the one-active-send-job rule applies; nothing is
        // returned to the caller.
        if (mOutputStream != null && mSocket?.isConnected == true) {
            //传输
            val sendBufInputStream = bytes.inputStream()
            sendFile(sendBufInputStream)
        }
    }
}

//帧解析缓冲区的最大长度
const val MAX_BUF_SIZE = 320
