/*
 * Runs one time-limited BLE scan at a time and reports each named device once per scan. startScan
 * checks permission, adapter state and scanner availability, clears the per-scan cache, starts an
 * unfiltered low-latency scan and schedules stopScan after durationMs. Each result goes through
 * handleScanResult, which drops nameless devices and addresses already in the cache before calling
 * ScanListener.onDeviceFound. The scanning flag guards both entry points: startScan is ignored
 * while a scan runs, and stopScan is ignored when none does.
 */
package com.lansaren.android.ble.rsble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.log.RsLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 扫描器：负责 BLE 设备扫描
 */
class RsBluetoothScanner(
    private val context: Context,
    private val adapter: BluetoothAdapter
) {
    
    companion object {
        private val TAG = "RsBluetoothScanner"
    }
    
    private var leScanner: BluetoothLeScanner? = null
    private var scanCallback: ScanCallback? = null
    /**
     * Set only after the platform startScan call returns; cleared by stopScan, by a system scan
     * failure, or by an exception.
     */
    private var scanning = false
    
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The auto-stop task for the current scan; stopScan removes it so a manual stop is not
     * repeated when the timer fires.
     */
    private var stopRunnable: Runnable? = null
    
    // 扫描到的设备缓存
    private val devices = ConcurrentHashMap<String, BleDeviceModel>()
    
    // 扫描回调接口
    interface ScanListener {
        fun onDeviceFound(device: BleDeviceModel)
        fun onScanStarted()
        fun onScanStopped()
        fun onScanFailed(errorCode: Int, message: String)
    }
    
    private var scanListener: ScanListener? = null
    
    fun setScanListener(listener: ScanListener?) {
        this.scanListener = listener
    }
    
    /**
     * 开始扫描
     * @param durationMs 扫描时长（毫秒）
     */
    @SuppressLint("MissingPermission")
    fun startScan(durationMs: Long) {
        if (scanning) {
            RsLog.I("$TAG startScan: already scanning")
            return
        }
        
        if (!BluetoothUtils.hasScanPermission(context)) {
            RsLog.I("$TAG startScan: no scan permission")
            // Codes -1 to -4 come from this class itself; system failures reach onScanFailed with
            // the platform's own positive code.
            scanListener?.onScanFailed(-1, "No BLUETOOTH_SCAN permission")
            return
        }
        
        if (!adapter.isEnabled) {
            RsLog.I("$TAG startScan: bluetooth is not enabled")
            scanListener?.onScanFailed(-2, "Bluetooth is not enabled")
            return
        }
        
        try {
            // Fetched again for each scan and released in stopScan.
            leScanner = adapter.bluetoothLeScanner
            
            if (leScanner == null) {
                RsLog.I("$TAG startScan: scanner is null")
                scanListener?.onScanFailed(-3, "BluetoothLeScanner is null")
                return
            }
            
            // 清空缓存
            devices.clear()
            
            // 创建扫描回调
            scanCallback = createScanCallback()
            
            // 创建扫描设置
            val settingsBuilder = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
            
            // These setters exist only from API 23; together they ask for every matching
            // advertisement to be reported as soon as possible.
            if (Build.VERSION.SDK_INT >= 23) {
                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                settingsBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            }
            
            val settings = settingsBuilder.build()
            
            // 开始扫描
            leScanner?.startScan(null, settings, scanCallback)
            // A null filter list means every advertising device is reported.
            scanning = true
            
            RsLog.I("$TAG startScan: scan started")
            scanListener?.onScanStarted()
            
            // 设置停止扫描定时器
            stopRunnable = Runnable {
                stopScan()
            }
            // Example: startScan(5000) schedules stopScan 5 s later, which sends onScanStopped
            // unless the scan was already stopped or failed.
            handler.postDelayed(stopRunnable!!, durationMs)
            
        } catch (e: Exception) {
            RsLog.I("$TAG startScan error: ${e.message}")
            scanning = false
            scanListener?.onScanFailed(-4, "Scan error: ${e.message}")
        }
    }
    
    /**
     * 停止扫描
     */
    @SuppressLint("MissingPermission")
    fun stopScan() {
        if (!scanning) {
            RsLog.I("$TAG stopScan: not scanning")
            return
        }
        
        try {
            // Also covers the case where the call comes from that same runnable; removing a task
            // that has already run has no effect.
            stopRunnable?.let {
                handler.removeCallbacks(it)
            }
            stopRunnable = null
            
            scanCallback?.let {
                leScanner?.stopScan(it)
            }
            
            // Both are dropped so the next startScan fetches a fresh scanner and creates a new
            // callback.
            leScanner = null
            scanCallback = null
            scanning = false
            
            RsLog.I("$TAG stopScan: scan stopped")
            scanListener?.onScanStopped()
            
        } catch (e: Exception) {
            RsLog.I("$TAG stopScan error: ${e.message}")
            // The flag is still cleared so startScan can run again, and onScanStopped is still sent.
            scanning = false
            scanListener?.onScanStopped()
        }
    }
    
    /**
     * 创建扫描回调
     */
    private fun createScanCallback(): ScanCallback {
        return object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                // Null results are ignored. setReportDelay(0) requests delivery one result at a
                // time, but batches are still handled the same way.
                result?.let { handleScanResult(it) }
            }
            
            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                super.onBatchScanResults(results)
                results?.forEach { handleScanResult(it) }
            }
            
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                RsLog.I("$TAG onScanFailed: errorCode=$errorCode")
                // Clears the flag and cancels the pending stop timer, so no onScanStopped follows a
                // failure and a later scan is not stopped early.
                stopRunnable?.let {
                    handler.removeCallbacks(it)
                }
                stopRunnable = null
                scanning = false
                scanListener?.onScanFailed(errorCode, "Scan failed with error code: $errorCode")
            }
        }
    }
    
    /**
     * 处理扫描结果
     */
    @SuppressLint("MissingPermission")
    private fun handleScanResult(result: ScanResult) {
        try {
            val device = result.device ?: return
            val address = device.address ?: return
            
            // 优先使用 device.name，其次使用 scanRecord.deviceName
            var deviceName = device.name
            // The fallback applies only when device.name is null; an empty name is not replaced
            // and is filtered out below.
            if (deviceName == null) {
                deviceName = result.scanRecord?.deviceName
            }
            
            // Nameless results are not cached, so a later advertisement from the same address that
            // carries a name is still reported.
            if (deviceName.isNullOrEmpty()) {
                // 过滤无名称设备
                return
            }
            
            // 去重处理
            if (devices.containsKey(address)) {
                // Deduplicates by address within a scan: with ALL_MATCHES a device reports again
                // and again, but only its first named sighting reaches the listener until the next
                // startScan clears the cache.
                return
            }
            
            val model = BleDeviceModel(deviceName, address)
            devices[address] = model
            
            RsLog.I("$TAG handleScanResult: found device name=$deviceName, address=$address")
            scanListener?.onDeviceFound(model)
            
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so one bad result does not break later scan
            // callbacks.
            RsLog.I("$TAG handleScanResult error: ${e.message}")
        }
    }
}
