/*
 * Manages one BLE GATT link at a time on top of RsGattManager. connect() checks permission and
 * adapter state, closes any link to a different address, opens a TRANSPORT_LE GATT and arms a
 * 10-second timeout. The private gattCallback handles link events: it cancels that timeout on the
 * first state change, starts service discovery 600 ms after the link comes up, and forwards every
 * characteristic, descriptor and MTU event to gattManager. The current gatt is copied into
 * gattManager through setGatt whenever it is opened or cleared. ConnectionListener.onConnected
 * fires only after services are discovered successfully, not when the link first comes up.
 */
package com.lansaren.android.ble.rsble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.log.RsLog

/**
 * 连接器：负责 GATT 连接、断开、超时管理
 */
class RsBluetoothConnector(
    private val context: Context,
    private val adapter: BluetoothAdapter,
    private val gattManager: RsGattManager
) {
    
    companion object {
        private val TAG = "RsBluetoothConnector"
    }
    
    /**
     * The live GATT handle. It is null before any connect and after disconnect() or
     * handleDisconnected(), and is kept in step with gattManager through setGatt.
     */
    private var gatt: BluetoothGatt? = null
    private var device: BluetoothDevice? = null
    /**
     * Never cleared, so disconnect notifications still carry the last device; only the next
     * connect() replaces it.
     */
    private var deviceModel: BleDeviceModel? = null
    /**
     * Holds the newState from onConnectionStateChange; isConnected() also needs gatt to be
     * non-null, so this value alone does not count as connected.
     */
    private var connectionState = BluetoothProfile.STATE_DISCONNECTED
    
    /**
     * Main-looper handler for the connect timeout, the delayed service discovery and the posted
     * listener callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pending timeout task, or null when no connect attempt is being timed; only startTimeout and
     * cancelTimeout write it.
     */
    private var timeoutRunnable: Runnable? = null
    
    // 回调接口
    interface ConnectionListener {
        fun onConnected(device: BleDeviceModel)
        fun onDisconnected(device: BleDeviceModel)
        fun onConnectFailed(device: BleDeviceModel, error: String)
    }
    
    private var connectionListener: ConnectionListener? = null
    
    fun setConnectionListener(listener: ConnectionListener?) {
        this.connectionListener = listener
    }
    
    /**
     * 连接到设备
     */
    @SuppressLint("MissingPermission")
    fun connect(address: String, name: String): Boolean {
        if (!BluetoothUtils.hasConnectPermission(context)) {
            RsLog.I("$TAG connect: no connect permission")
            return false
        }
        
        if (!adapter.isEnabled) {
            RsLog.I("$TAG connect: bluetooth is not enabled")
            return false
        }
        
        try {
            // 如果已经连接到其他设备，先断开
            if (gatt != null && device?.address != address) {
                // When the target changes, the old link is closed and onDisconnected is posted for
                // the old model before deviceModel is overwritten below.
                disconnect()
            }
            
            // 如果已经连接到同一个设备，直接返回
            if (isConnected() && device?.address == address) {
                // Same address with an established link: no new GATT is opened and the running
                // link is reused.
                RsLog.I("$TAG connect: already connected to $address")
                return true
            }
            
            val bluetoothDevice = adapter.getRemoteDevice(address)
            if (bluetoothDevice == null) {
                RsLog.I("$TAG connect: device not found")
                return false
            }
            
            // 保存设备信息
            device = bluetoothDevice
            // The system-reported name wins; the caller's name is used only when the remote
            // device's name is null or empty.
            deviceModel = BleDeviceModel(
                if (bluetoothDevice.name.isNullOrEmpty()) name else bluetoothDevice.name,
                bluetoothDevice.address
            )
            
            RsLog.I("$TAG connect: connecting to address: ${bluetoothDevice.address}, name: ${bluetoothDevice.name}")
            
            // 连接 GATT（使用 TRANSPORT_LE）
            gatt?.close()
            val connectGatt = bluetoothDevice.connectGatt(
                context,
                false,
                gattCallback,
                BluetoothDevice.TRANSPORT_LE
            )
            // connectGatt with autoConnect false starts a direct connection attempt; the outcome
            // arrives later through gattCallback, not through this return value.
            gatt = connectGatt
            
            // 设置 GATT 到管理器
            gattManager.setGatt(connectGatt)
            
            // 开始超时计时
            startTimeout()

            // true means only that an attempt started; success comes through onConnected, failure
            // through onConnectFailed or onDisconnected.
            return gatt != null
        } catch (e: Exception) {
            RsLog.I("$TAG connect error: ${e.message}")
            return false
        }
    }
    
    /**
     * 断开连接
     */
    @SuppressLint("MissingPermission")
    fun disconnect() {
        // Also runs when nothing is connected: the gatt calls are skipped by ?., the state is
        // reset, and onDisconnected is still posted for the last stored model.
        RsLog.I("$TAG disconnect")

        // 取消超时
        cancelTimeout()
        
        try {
            // disconnect() followed by close() releases the client at once instead of waiting for
            // STATE_DISCONNECTED; exceptions are only logged, so the reset below always runs.
            gatt?.disconnect()
            gatt?.close()
        } catch (e: Exception) {
            RsLog.I("$TAG disconnect error: ${e.message}")
        }
        
        gatt = null
        gattManager.setGatt(null)
        connectionState = BluetoothProfile.STATE_DISCONNECTED
        
        // Posted rather than called inline, so the listener runs on the main thread after all
        // state has been reset.
        deviceModel?.let { model ->
            handler.post {
                connectionListener?.onDisconnected(model)
            }
        }
    }
    
    /**
     * 检查是否已连接
     */
    fun isConnected(): Boolean {
        return connectionState == BluetoothProfile.STATE_CONNECTED && gatt != null
    }

    /**
     * 检查是否已连接到指定设备
     */
    fun isConnectedTo(address: String): Boolean {
        return isConnected() && device?.address == address
    }
    
    /**
     * 获取已连接的设备
     */
    fun getConnectedModel(): BleDeviceModel? {
        // Returns the stored model only while isConnected(); the model itself stays set after
        // disconnection.
        return if (isConnected()) deviceModel else null
    }
    
    /**
     * GATT 连接回调
     */
    private val gattCallback = object : BluetoothGattCallback() {
        // Any state change, success or failure, ends the timeout, so the 10 seconds cover only the
        // wait for the first callback; service discovery is not timed.
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)

            RsLog.I("$TAG onConnectionStateChange: status=$status, newState=$newState")
            
            // 取消超时
            cancelTimeout()
            
            // States other than CONNECTED and DISCONNECTED are stored but otherwise ignored.
            connectionState = newState
            
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    RsLog.I("$TAG Connected to GATT server")
                    
                    // 延迟发现服务
                    handler.postDelayed({
                        // gattManager starts the discovery; its result comes back through
                        // onServicesDiscovered below.
                        gattManager.startServiceDiscovery()
                    }, 600)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    RsLog.I("$TAG Disconnected from GATT server")
                    
                    // 处理断开
                    handleDisconnected()
                }
            }
        }
        
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)

            RsLog.I("$TAG onServicesDiscovered: status=$status")

            // 通知 GATT 管理器
            gattManager.onServicesDiscovered(status)
            
            // gattManager sees the result first, whatever the status; a failed discovery sends no
            // listener event and leaves the link open.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 连接成功
                deviceModel?.let { model ->
                    handler.post {
                        connectionListener?.onConnected(model)
                    }
                }
            }
        }
        
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            characteristic?.let {
                // A null characteristic value is replaced by an empty array, so gattManager always
                // receives a non-null payload.
                val value = it.value ?: byteArrayOf()
                gattManager.onCharacteristicChanged(it, value)
            }
        }
        
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            characteristic?.let {
                val value = it.value ?: byteArrayOf()
                gattManager.onCharacteristicRead(it, value, status)
            }
        }
        
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            characteristic?.let {
                // Write results carry no payload here; only the characteristic and status are
                // passed on.
                gattManager.onCharacteristicWrite(it, status)
            }
        }
        
        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            descriptor?.let {
                gattManager.onDescriptorWrite(it, status)
            }
        }
        
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            // Passed through even on failure; gattManager decides from the status.
            gattManager.onMtuChanged(mtu, status)
        }
    }
    
    /**
     * 开始超时计时
     */
    private fun startTimeout() {
        // Cancels any earlier timer first, so at most one timeout is pending per connector.
        cancelTimeout()
        timeoutRunnable = Runnable {
            RsLog.I("$TAG connect timeout")
            
            // Runs on the main looper, so the listener is called directly; onConnectFailed comes
            // before the onDisconnected that disconnect() then posts for the same model.
            deviceModel?.let { model ->
                connectionListener?.onConnectFailed(model, "Connection timeout")
            }
            
            // 超时后断开
            disconnect()
        }
        // Example: connect() at t=0 with no state callback by t=10000 ms leads to
        // onConnectFailed(model, "Connection timeout"), then disconnect().
        handler.postDelayed(timeoutRunnable!!, 10000L)
    }
    
    /**
     * 取消超时
     */
    private fun cancelTimeout() {
        timeoutRunnable?.let {
            handler.removeCallbacks(it)
        }
        timeoutRunnable = null
    }
    
    /**
     * 处理断开连接
     */
    @SuppressLint("MissingPermission")
    private fun handleDisconnected() {
        // Captured before cleanup; deviceModel itself is left set.
        val model = deviceModel
        
        // 清理资源
        try {
            // The link is already down, so only close() is called to release the client; the
            // timeout was already cancelled in onConnectionStateChange.
            gatt?.close()
        } catch (e: Exception) {
            RsLog.I("$TAG handleDisconnected close error: ${e.message}")
        }
        gatt = null
        gattManager.setGatt(null)
        connectionState = BluetoothProfile.STATE_DISCONNECTED
        
        // 通知监听器
        model?.let {
            handler.post {
                connectionListener?.onDisconnected(it)
            }
        }
    }
}
