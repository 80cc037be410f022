/*
 * Bridges a Flutter page and native code over the "device_connect_handler" method channel.
 * attachFlutterEngine creates the channel and sends each incoming Dart call through
 * routeMethodCall to a private handler. Each handler hands the work to a callback the host
 * registered with a set...Callback method, then answers the call's Result. The notify methods push
 * events the other way, but only once the channel exists. The four nullable callback fields are
 * the shared state: setters overwrite them, and clearCallbacks (also run from onCleared) nulls
 * them, after which every handler falls back to its default reply.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * DeviceConnectionPage ViewModel
 *
 * 功能：
 * 1. 与Flutter端进行方法通道通信
 * 2. 将蓝牙状态检查、设备扫描、关闭按钮点击、连接按钮点击转发给外部设置的回调
 */
class DeviceConnectionViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    // ==================== Flutter通信相关 ====================

    /**
     * MethodChannel实例，用于与Flutter端通信
     */
    lateinit var methodChannel: MethodChannel

    /**
     * 蓝牙状态检查回调
     * 用于处理isBluetoothEnabled方法调用
     */
    private var bluetoothStatusCallback: ((MethodChannel.Result) -> Unit)? = null

    /**
     * 开始扫描设备回调
     * 用于处理startScanDevice方法调用
     */
    private var startScanCallback: (() -> Unit)? = null

    /**
     * 关闭按钮点击回调
     * 用于处理onCloseButtonClicked方法调用
     */
    private var closeButtonCallback: (() -> Unit)? = null

    /**
     * 连接按钮点击回调
     * 用于处理onConnectButtonClicked方法调用
     */
    private var connectButtonCallback: ((String) -> Unit)? = null

    /**
     * ViewModel可用时的处理
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        RsLog.I("DeviceConnectionViewModel ViewModel可用")
    }

    /**
     * Flutter引擎可用时的处理，初始化MethodChannel
     *
     * @param engine Flutter引擎实例
     */
    fun attachFlutterEngine(engine: FlutterEngine) {
        RsLog.I("DeviceConnectionViewModel Flutter引擎可用，初始化MethodChannel")

        // 设置方法通道
        methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "device_connect_handler")
        // Until this line runs, Dart calls get no handler here and every notify method only logs.
        // Calling attach again creates a new channel and drops the reference to the old one.
        methodChannel.setMethodCallHandler { methodCall, result ->
            routeMethodCall(methodCall, result)
        }
    }

    /**
     * ViewModel销毁时的处理，用于清理资源
     */
    override fun onCleared() {
        super.onCleared()
        RsLog.I("DeviceConnectionViewModel ViewModel销毁，清理资源")
        
        // 清理所有回调引用
        clearCallbacks()
    }
    companion object

    /**
     * 方法调用路由分发
     * 根据方法名分发到对应的处理方法
     *
     * @param call Flutter端的方法调用
     * @param result 方法调用结果回调
     */
    private fun routeMethodCall(call: MethodCall, result: MethodChannel.Result) {
        RsLog.I("DeviceConnectionViewModel 收到方法调用: ${call.method}, 参数: ${call.arguments}")

        // Method names are matched exactly and are case-sensitive. Any other name gets
        // notImplemented, which the Dart side receives as a MissingPluginException.
        when (call.method) {
            "isBluetoothEnabled" -> {
                checkBluetoothStatus(result)
            }
            "startScanDevice" -> {
                startScanDevice(result)
            }
            "onCloseButtonClicked" -> {
                handleCloseButtonClicked(result)
            }
            "onConnectButtonClicked" -> {
                // The safe cast turns a non-String argument, such as a map or a number, into null,
                // so the handler rejects it as INVALID_DEVICE instead of throwing.
                handleConnectButtonClicked(call.arguments as? String, result)
            }
            else -> {
                RsLog.I("DeviceConnectionViewModel 未知的方法调用: ${call.method}")
                result.notImplemented()
            }
        }
    }

    /**
     * 检查蓝牙状态
     * 通过回调获取蓝牙状态，回调未设置时返回false
     *
     * @param result Flutter端的结果回调
     */
    private fun checkBluetoothStatus(result: MethodChannel.Result) {
        RsLog.I("DeviceConnectionViewModel 处理蓝牙状态检查请求")

        try {
            // 通过回调获取蓝牙状态
            bluetoothStatusCallback?.invoke(result) ?: run {
                RsLog.I("DeviceConnectionViewModel 蓝牙状态检查回调未设置，返回默认值false")
                result.success(false)
            }
        } catch (e: Exception) {
            RsLog.I("DeviceConnectionViewModel 处理蓝牙状态检查失败: ${e.message}")
            // Any exception thrown while the callback runs is reported to Dart as a
            // BLUETOOTH_ERROR, with the exception message as the details.
            result.error("BLUETOOTH_ERROR", "处理蓝牙状态检查失败", e.message)
        }
    }

    /**
     * 开始扫描设备
     * 通过回调启动设备扫描
     *
     * @param result Flutter端的结果回调
     */
    private fun startScanDevice(result: MethodChannel.Result) {
        RsLog.I("DeviceConnectionViewModel 处理开始扫描设备请求")

        try {
            // 通过回调开始扫描设备
            startScanCallback?.invoke() ?: run {
                RsLog.I("DeviceConnectionViewModel 开始扫描设备回调未设置")
            }
            // Success is reported even when no scan callback is set. The true only means the
            // request was accepted; scan results arrive later through notifyDevicesScanned.
            result.success(true)
        } catch (e: Exception) {
            RsLog.I("DeviceConnectionViewModel 处理扫描设备请求失败: ${e.message}")
            result.error("SCAN_ERROR", "处理扫描设备请求失败", e.message)
        }
    }

    /**
     * 处理关闭按钮点击
     * 通过回调处理页面关闭
     *
     * @param result Flutter端的结果回调
     */
    private fun handleCloseButtonClicked(result: MethodChannel.Result) {
        RsLog.I("DeviceConnectionViewModel 处理关闭按钮点击")

        try {
            // 通过回调处理页面关闭
            closeButtonCallback?.invoke() ?: run {
                RsLog.I("DeviceConnectionViewModel 关闭按钮点击回调未设置")
            }
            // As with scanning, true is returned whether or not a close callback handled the
            // click.
            result.success(true)
        } catch (e: Exception) {
            RsLog.I("DeviceConnectionViewModel 处理关闭按钮点击失败: ${e.message}")
            result.error("CLOSE_ERROR", "处理关闭按钮点击失败", e.message)
        }
    }

    /**
     * 处理连接按钮点击
     * 通过回调处理设备连接
     *
     * @param deviceSn 设备序列号
     * @param result Flutter端的结果回调
     */
    private fun handleConnectButtonClicked(deviceSn: String?, result: MethodChannel.Result) {
        RsLog.I("DeviceConnectionViewModel 处理连接按钮点击: $deviceSn")

        try {
            // isNullOrEmpty covers both a missing or non-String argument and "". After this check
            // the compiler smart-casts deviceSn to String for the callback.
            if (deviceSn.isNullOrEmpty()) {
                result.error("INVALID_DEVICE", "设备SN为空", null)
                return
            }

            // 通过回调处理设备连接
            connectButtonCallback?.invoke(deviceSn) ?: run {
                RsLog.I("DeviceConnectionViewModel 连接按钮点击回调未设置")
            }
            // true only confirms the serial number was passed on. Connection progress is not
            // reported through this Result.
            result.success(true)
        } catch (e: Exception) {
            RsLog.I("DeviceConnectionViewModel 处理连接按钮点击失败: ${e.message}")
            result.error("CONNECT_ERROR", "处理连接按钮点击失败", e.message)
        }
    }

    /**
     * 通知Flutter端蓝牙状态变化
     *
     * @param isEnabled 蓝牙是否开启
     */
    fun notifyBluetoothStatusChanged(isEnabled: Boolean) {
        RsLog.I("DeviceConnectionViewModel 通知蓝牙状态变化: $isEnabled")
        // The isInitialized check keeps the lateinit channel from throwing
        // UninitializedPropertyAccessException when a notification is sent before
        // attachFlutterEngine.
        if (::methodChannel.isInitialized) {
            methodChannel.invokeMethod("onBluetoothStatusChanged", isEnabled)
        } else {
            RsLog.I("DeviceConnectionViewModel MethodChannel未初始化，无法发送蓝牙状态变化")
        }
    }

    /**
     * 通知Flutter端设备扫描结果
     *
     * @param encodedDevices 编码后的设备列表
     */
    fun notifyDevicesScanned(encodedDevices: String) {
        RsLog.I("DeviceConnectionViewModel 通知Flutter端设备扫描结果")
        if (::methodChannel.isInitialized) {
            // The device list is passed as one string as given. Its encoding must match what the
            // Dart side decodes.
            methodChannel.invokeMethod("onDevicesScanned", encodedDevices)
        } else {
            RsLog.I("DeviceConnectionViewModel MethodChannel未初始化，无法发送设备扫描结果")
        }
    }

    /**
     * 通知Flutter端重置设备连接状态
     */
    fun notifyResetState() {
        RsLog.I("DeviceConnectionViewModel 重置设备连接状态")
        if (::methodChannel.isInitialized) {
            // resetState carries no argument, so Dart receives null.
            methodChannel.invokeMethod("resetState", null)
        } else {
            RsLog.I("DeviceConnectionViewModel MethodChannel未初始化，无法重置状态")
        }
    }

    /**
     * 设置蓝牙状态检查回调
     *
     * @param callback 蓝牙状态检查回调函数
     */
    fun setBluetoothStatusCallback(callback: (MethodChannel.Result) -> Unit) {
        // Only one callback is kept per event; setting it again replaces the previous one.
        bluetoothStatusCallback = callback
        RsLog.I("DeviceConnectionViewModel 设置蓝牙状态检查回调")
    }

    /**
     * 设置开始扫描设备回调
     *
     * @param callback 开始扫描设备回调函数
     */
    fun setStartScanCallback(callback: () -> Unit) {
        startScanCallback = callback
        RsLog.I("DeviceConnectionViewModel 设置开始扫描设备回调")
    }

    /**
     * 设置关闭按钮点击回调
     *
     * @param callback 关闭按钮点击回调函数
     */
    fun setCloseButtonCallback(callback: () -> Unit) {
        closeButtonCallback = callback
        RsLog.I("DeviceConnectionViewModel 设置关闭按钮点击回调")
    }

    /**
     * 设置连接按钮点击回调
     *
     * @param callback 连接按钮点击回调函数
     */
    fun setConnectButtonCallback(callback: (String) -> Unit) {
        connectButtonCallback = callback
        RsLog.I("DeviceConnectionViewModel 设置连接按钮点击回调")
    }

    /**
     * 清理所有回调引用
     */
    fun clearCallbacks() {
        // Nulling the fields releases the lambdas, which may capture the host. The channel's
        // handler itself stays installed.
        bluetoothStatusCallback = null
        startScanCallback = null
        closeButtonCallback = null
        connectButtonCallback = null
        RsLog.I("DeviceConnectionViewModel 清除所有回调")
    }
}
