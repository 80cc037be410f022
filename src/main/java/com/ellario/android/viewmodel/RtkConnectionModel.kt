/*
 * Bridges a Flutter connection dialog to native Bluetooth handling of RTK devices, and holds the
 * dialog, connecting and failure state as live data. Requests from Flutter arrive through
 * callbacks registered on deviceConnectionViewModel once an engine is attached, and are answered
 * by calls into rtkViewModel for permission, scanning and connecting. Scan results come back
 * through an observer that fills a name-to-address map and sends the names to Flutter; a later
 * connect request resolves a name through that same map. Connection-state changes drive the
 * connecting flag, failure events, closing the dialog and a success toast. setMethodChannel must
 * run before the dialog can be shown or hidden, and onViewModelAvailable registers the observers
 * before rtkViewModel.initialize().
 */
package com.ellario.android.viewmodel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.lansaren.android.getString
import com.lansaren.android.runDelayed
import com.lansaren.android.runOnUiThread
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.BluetoothUtils
import com.lansaren.android.utils.ToastUtil
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.net.URLEncoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

// 抑制 "MissingPermission" lint 检查警告，调用方需确保已获得蓝牙权限
@SuppressLint("MissingPermission")
class RtkConnectionModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

  /**
   * RTK连接ViewModel - 管理RTK设备连接的流程
   *
   * 核心职责：
   * 1. 双向通信：既发送指令给Flutter UI，也接收Flutter UI的指令
   * 2. 状态管理：维护对话框显示状态、连接状态等
   * 3. 设备管理：扫描、连接、断开RTK设备
   * 4. 生命周期管理：处理ViewModel的初始化和销毁
   *
   * 通信架构：
   * Native端(ViewModel) ←→ Flutter端(UI)
   * - Native: 状态管理、设备扫描、蓝牙连接
   * - Flutter: UI渲染、用户交互、状态展示
   */

  // Flutter引擎和MethodChannel相关
  // 用于与Flutter端进行通信，方法调用通过MethodChannel
  private var methodChannel: MethodChannel? = null


  // RTK ViewModel
  // 使用懒加载获取，首次访问时通过构造函数(ModuleScope)创建并绑定ViewModelStore
  private val rtkViewModel: RtkViewModel by ViewModelLazy(
    RtkViewModel::class,
    { storeByLazy().value },
    {
      // Builds the child view model by reflection, so the class needs a public constructor taking
      // ModuleScope and a public bindStore(ViewModelStore) method. The child is bound to the same
      // store that ViewModelLazy reads, so both child models live in this model's store.
      object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
          try {
            val model = modelClass.getConstructor(ModuleScope::class.java)
              .newInstance(this@RtkConnectionModel.moduleScope)
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
              .invoke(model, this@RtkConnectionModel.storeByLazy().value)
            return model
          } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
          } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
          }
        }
      }
    }
  )

  // 连接管理相关
  // 用于管理蓝牙连接的各种状态和生命周期
  private var connectionStateObserver: Observer<Int>? = null
  /**
   * Observers are kept as fields so onCleared can pass back exactly the instances that
   * setupRtkStatusListener registered.
   */
  private var permissionObserver: Observer<Boolean>? = null
  private var devicesObserver: Observer<List<BluetoothDevice>>? = null

  // 设备连接ViewModel（用于Flutter通信）
  // 使用懒加载获取，负责与Flutter端的数据交换和状态同步
  private val deviceConnectionViewModel: DeviceConnectionViewModel by ViewModelLazy(
    DeviceConnectionViewModel::class,
    { storeByLazy().value },
    {
      // Built the same reflective way as rtkViewModel; this instance receives the Flutter engine
      // and carries all dialog traffic in both directions.
      object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
          try {
            val model = modelClass.getConstructor(ModuleScope::class.java)
              .newInstance(this@RtkConnectionModel.moduleScope)
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
              .invoke(model, this@RtkConnectionModel.storeByLazy().value)
            return model
          } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
          } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
          }
        }
      }
    }
  )

  // 对话框显示状态管理采用懒加载
  // 控制RTK连接对话框的显示和隐藏
  private val dialogVisibleData: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData() }
  /**
   * Read-only view of the dialog state. It is passed true only after Flutter confirms the show
   * call, and false only after Flutter confirms the hide call and a delay has passed.
   */
  val dialogVisible: RsLiveData<Boolean> by lazy { dialogVisibleData }
  
  /**
   * Each failure posts a ConnectionFailureEvent: CONNECTION_FAILED when the link drops while
   * connecting, and CONNECTION_LOST otherwise.
   */
  private val connectionFailureData: RsMutableLiveData<ConnectionFailureEvent> by lazy { RsMutableLiveData() }
  val connectionFailure: RsLiveData<ConnectionFailureEvent> by lazy { connectionFailureData }
  
  /**
   * Passed true when a connect starts or the link reports connecting, and false on connected or on
   * a drop during connecting. onConnectionDisconnected reads it to choose the failure type.
   */
  private val connectingData: RsMutableLiveData<Boolean> by lazy { RsMutableLiveData() }
  val connecting: RsLiveData<Boolean> by lazy { connectingData }

  // 设备连接相关
  // 存储正在连接的设备信息
  private var deviceAddress: String? = null
  /**
   * The name Flutter sent for the last connect request. It is set only after its address was
   * found, and disconnectRtkDevice resets it to null.
   */
  var deviceSn: String? = null
    private set

  // 蓝牙状态轮询相关
  // 定时检查蓝牙状态变化，确保状态同步的实时性
  private var pollingJob: Job? = null
  /**
   * Last on/off value the poll sent. Null means nothing has been sent yet, so the first poll tick
   * always notifies Flutter.
   */
  private var lastBluetoothState: Boolean? = null

  // 设备映射管理
  // 专门用于存储设备名称到地址的映射关系
  // 这个映射在连接操作时使用
  private val deviceAddressMap = mutableMapOf<String, String>()
  
  // 连接超时检测相关
  private var connectStartTime: Long = 0


  /**
   * 初始化Flutter端的方法通道
   */
  fun setMethodChannel(methodChannel: MethodChannel) {
    this.methodChannel = methodChannel
    RsLog.I("RtkConnectionModel 设置主页面MethodChannel")
  }
  
  /**
   * 当Flutter引擎可用时调用此方法
   */
  fun onFlutterEngineAvailable(flutterEngine: FlutterEngine) {
    // The engine is attached before the callbacks are set, so the callbacks are registered on a
    // view model that already holds the engine.
    RsLog.I("RtkConnectionModel Flutter引擎可用")
    
    // 先附加Flutter引擎
    deviceConnectionViewModel.attachFlutterEngine(flutterEngine)
    
    // 设置回调
    setupDeviceConnectionCallbacks()
  }

  /**
   * 设置设备连接回调
   */
  private fun setupDeviceConnectionCallbacks() {
    RsLog.I("RtkConnectionModel 设置设备连接回调")
    
    // 设置蓝牙状态检查回调
    deviceConnectionViewModel.setBluetoothStatusCallback { result ->
      RsLog.I("RtkConnectionModel 处理蓝牙状态检查请求")
      // 触发蓝牙权限检查
      rtkViewModel.checkBluetoothPermission()
      // 获取蓝牙状态
      val isEnabled = rtkViewModel.isBluetoothEnabled
      // Flutter gets the current enabled value twice: once as the call result and once as a
      // status-change event. isBluetoothEnabled is read right after the permission check is
      // triggered.
      result.success(isEnabled)
      
      // 主动通知蓝牙状态变化给Flutter端
      deviceConnectionViewModel.notifyBluetoothStatusChanged(isEnabled)
    }
    
    // 设置开始扫描回调
    deviceConnectionViewModel.setStartScanCallback {
      RsLog.I("RtkConnectionModel 处理开始扫描设备请求")
      // Every scan request first clears earlier results; see startDeviceScan.
      startDeviceScan()
    }
    
    // 设置关闭按钮回调
    deviceConnectionViewModel.setCloseButtonCallback {
      RsLog.I("RtkConnectionModel 处理关闭按钮点击")
      // Closing stops scanning and polling before Flutter is asked to hide the dialog.
      hideDeviceConnectDialog()
    }
    
    // 设置连接按钮回调
    deviceConnectionViewModel.setConnectButtonCallback { deviceSN ->
      RsLog.I("RtkConnectionModel 处理连接按钮点击: $deviceSN")
      // Flutter sends the display name from its list, not an address; connectRtkDevice maps the
      // name back to an address.
      connectRtkDevice(deviceSN)
    }
  }
  
  /**
   * 设置RTK状态监听
   */
  private fun setupRtkStatusListener() {
    RsLog.I("RtkConnectionModel 设置RTK状态监听")
    
    // 监听连接状态变化
    connectionStateObserver = Observer { state ->
      RsLog.I("RtkConnectionModel 蓝牙连接状态变化: $state")
      // Any other state value falls through with no action.
      when (state) {
      BluetoothProfile.STATE_DISCONNECTED -> onConnectionDisconnected()
      BluetoothProfile.STATE_CONNECTING -> onConnectionConnecting()
      BluetoothProfile.STATE_CONNECTED -> onConnectionConnected()
      }
    }
    
    // 监听权限检查结果
    permissionObserver = Observer { hasPermission ->
      RsLog.I("RtkConnectionModel 权限检查结果: $hasPermission")
      // Missing permission is only logged; nothing reaches Flutter from here.
      if (!hasPermission) {
        RsLog.I("RtkConnectionModel RTK权限不足")
      }
    }

    // 监听设备列表更新
    devicesObserver = Observer { devices ->
      RsLog.I("RtkConnectionModel 发现设备列表更新: ${devices.size}个设备")
      
      // 收集设备名称并更新设备映射
      val deviceNames = mutableListOf<String>()
      // Devices are keyed by display name, so two devices both named RTK-01 leave only the later
      // one's address in the map. Entries are overwritten by name and never removed here, so a
      // name from an earlier scan still resolves.
      devices.forEach { device ->
        val name = RtkDeviceUtils.getDisplayName(device)
        val address = device.address
        
        // 更新设备映射：设备名 -> 蓝牙地址
        // 每次扫描时都更新映射，确保映射与扫描结果保持同步
        deviceAddressMap[name] = address
        
        deviceNames.add(name)
        RsLog.I("RtkConnectionModel 更新RTK设备映射: $name -> $address")
      }
      
      // 通知Flutter端更新设备列表
      if (deviceNames.isNotEmpty()) {
        // An empty list sends nothing, so Flutter keeps the last list it received.
        notifyRtkDevicesScanned(deviceNames)
      }
    }

    // 观察蓝牙连接状态变化
    rtkViewModel.connectState.observeForever(connectionStateObserver!!)
    // 观察权限检查结果
    rtkViewModel.permissionCheckResult.observeForever(permissionObserver!!)
    // 观察扫描的设备列表变化
    rtkViewModel.discoveredDevices.observeForever(devicesObserver!!)
  }
  
  /**
   * 显示设备连接对话框
   */
  fun showDeviceConnectDialog() {
    RsLog.I("RtkConnectionModel 显示RTK设备连接对话框")
    // Without a channel only a log line is written; the dialog state and polling stay unchanged.
    methodChannel?.let { channel ->
      channel.invokeMethod("showDeviceConnectDialog", mapOf(
        "showTip" to true,
        "type" to "4"
      ), object : MethodChannel.Result {
        // Polling starts only after Flutter confirms the dialog is shown. An error or
        // notImplemented reply leaves the dialog state and polling untouched.
        override fun success(result: Any?) {
          RsLog.I("RtkConnectionModel 成功调用showDeviceConnectDialog")
          // 更新对话框显示状态
          dialogVisibleData.value = true
          // 启动蓝牙状态轮询
          startBluetoothStatusPolling()
        }
        
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
          RsLog.I("RtkConnectionModel showDeviceConnectDialog调用失败: $errorCode - $errorMessage")
        }
        
        override fun notImplemented() {
          RsLog.I("RtkConnectionModel showDeviceConnectDialog未实现")
        }
      })
    } ?: run {
      RsLog.I("RtkConnectionModel 主页面MethodChannel未设置，无法显示对话框")
    }
  }
  
  /**
   * 启动蓝牙状态轮询（仅用于实时更新）
   */
  private fun startBluetoothStatusPolling() {
    RsLog.I("RtkConnectionModel 开始蓝牙状态轮询")
    
    // 取消之前的轮询任务
    stopBluetoothStatusPolling()
    
    // 启动新的轮询任务
    pollingJob = viewModelScope.launch {
      // Loops until the job is cancelled, either by stopBluetoothStatusPolling or when
      // viewModelScope ends with this view model.
      while (true) {
        try {
          // 使用BluetoothUtils获取实时蓝牙状态
          val currentState = BluetoothUtils.isBluetoothEnabled()
          
          // 检查状态是否发生变化
          if (lastBluetoothState != currentState) {
            // Only changes are sent. Readings of true, true, false send true and then false.
            RsLog.I("RtkConnectionModel 蓝牙状态发生变化: $lastBluetoothState -> $currentState")
            lastBluetoothState = currentState
            
            // 通知Flutter端状态变化
            deviceConnectionViewModel.notifyBluetoothStatusChanged(currentState)
          }
          
          // 等待1秒
          delay(1000)
        } catch (e: Exception) {
          RsLog.I("RtkConnectionModel 蓝牙状态轮询出错: ${e.message}")
          // After an exception the next attempt waits 2000 ms instead of 1000.
          delay(2000) // 出错时等待更长时间
        }
      }
    }
  }
  
  /**
   * 停止蓝牙状态轮询
   */
  private fun stopBluetoothStatusPolling() {
    pollingJob?.let { job ->
      if (job.isActive) {
        RsLog.I("RtkConnectionModel 停止蓝牙状态轮询")
        job.cancel()
      }
    }
    // Clearing the last value makes a new poll send the current state even if it has not changed.
    // For example, reopening the dialog with Bluetooth still on sends true once more.
    pollingJob = null
    lastBluetoothState = null
  }

  /**
   * 通知蓝牙状态变化
   */
  fun notifyBluetoothStatusChanged(enabled: Boolean) {
    RsLog.I("RtkConnectionModel 通知蓝牙状态变化: $enabled")
    // Forwards to Flutter only. The poll tracks its own last value and does not see this call, so
    // it can send the same value again.
    deviceConnectionViewModel.notifyBluetoothStatusChanged(enabled)
  }
  
  /**
   * 开始扫描RTK设备
   */
  private fun startDeviceScan() {
    // Earlier results and the error message are cleared before discovery starts. deviceAddressMap
    // is not cleared here.
    RsLog.I("RtkConnectionModel 开始RTK设备扫描")
    // 清除之前扫描的设备
    rtkViewModel.clearScannedDevices()
    // 清除错误消息
    rtkViewModel.clearErrorMessage()
    // 开始持续扫描
    val success = rtkViewModel.startDiscovery(true)
    // A false result is only logged; Flutter gets no failure notice from this path.
    if (success) {
      RsLog.I("RtkConnectionModel 成功开始持续蓝牙设备发现")
    } else {
      RsLog.I("RtkConnectionModel 开始蓝牙设备发现失败")
    }
  }
  
  /**
   * 停止扫描RTK设备
   */
  private fun stopDeviceScan() {
    RsLog.I("RtkConnectionModel 停止RTK设备扫描")
    rtkViewModel.stopDiscovery()
  }
  
  /**
   * 连接RTK设备
   * 注意：这里使用的是设备名称，需要找到对应的蓝牙地址
   */
  private fun connectRtkDevice(deviceSN: String) {
    RsLog.I("RtkConnectionModel 连接RTK设备: $deviceSN")
    
    // 验证输入参数
    if (deviceSN.isEmpty()) {
      RsLog.I("RtkConnectionModel 设备名称为空，无法连接")
      return
    }
    
    // 直接从设备映射中查找设备地址
    // 设备映射在每次扫描时都会更新，确保与当前扫描结果保持同步
    val deviceAddress = deviceAddressMap[deviceSN]
    
    // An unknown name stops here, for example one sent before any scan filled the map. There is no
    // state change and no reply to Flutter.
    if (deviceAddress == null) {
      RsLog.I("RtkConnectionModel 未找到设备名称 '$deviceSN' 对应的蓝牙地址，无法连接")
      RsLog.I("RtkConnectionModel 当前映射表: $deviceAddressMap")
      // The whole map is logged to show which names are currently known.
      return
    }
    
    RsLog.I("RtkConnectionModel 找到设备地址: $deviceSN -> $deviceAddress")

    
    // Name, address and start time are all recorded before rtkViewModel.connect is called, so any
    // state callback that call triggers sees them.
    this.deviceAddress = deviceAddress
    this.deviceSn = deviceSN
    
    // 设置连接中状态
    connectingData.value = true
    // onConnectionConnecting resets this time again, so the duration logged on failure counts from
    // the later of the two.
    connectStartTime = System.currentTimeMillis()
    
    // 开始连接
    rtkViewModel.connect(deviceAddress)
  }
  
  /**
   * 断开RTK设备连接
   */
  fun disconnectRtkDevice() {
    // Flutter is told to reset right after disconnect is requested. connectingData is not changed
    // here, so if the link then reports disconnected while connecting, the drop is reported as
    // CONNECTION_FAILED.
    RsLog.I("RtkConnectionModel 断开RTK设备连接")
    deviceAddress = null
    rtkViewModel.disconnect()
    deviceSn = null

    // 通知Flutter端复位状态
    deviceConnectionViewModel.notifyResetState()
  }
  
  /**
   * 获取当前RTK状态
   */
  fun getRtkState(): Int {
    // Returns rtkViewModel's state value without mapping it.
    return rtkViewModel.getState()
  }
  
  /**
   * 隐藏设备连接对话框
   */
  fun hideDeviceConnectDialog() {
    RsLog.I("RtkConnectionModel 隐藏设备连接对话框")
    
    // 停止扫描和轮询
    stopDeviceScan()
    // Scanning and polling stop before the channel call, so they stop even when the channel is
    // missing or Flutter reports an error.
    stopBluetoothStatusPolling()
    
    methodChannel?.let { channel ->
      channel.invokeMethod("hideDeviceConnectDialog", null, object : MethodChannel.Result {
        override fun success(result: Any?) {
          RsLog.I("RtkConnectionModel 成功调用hideDeviceConnectDialog")
          // 延迟更新对话框显示状态
          runDelayed(300) {
            // The dialog state changes only after a delay of 300 following Flutter's success
            // reply, not at once.
            dialogVisibleData.value = false
          }
        }
        
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
          RsLog.I("RtkConnectionModel hideDeviceConnectDialog调用失败: $errorCode - $errorMessage")
        }
        
        override fun notImplemented() {
          RsLog.I("RtkConnectionModel hideDeviceConnectDialog未实现")
        }
      })
    } ?: run {
      RsLog.I("RtkConnectionModel 主页面MethodChannel未设置，无法隐藏对话框")
    }
  }
  
  // ==================== RTK回调处理方法 ====================
  // 这些方法处理RtkViewModel中LiveData的回调
  
  /**
   * 通知连接失败
   */
  fun notifyConnectionFailed(message: String, errorType: ConnectionFailureType) {
    RsLog.I("RtkConnectionModel 通知连接失败: $message, 类型: $errorType")
    // Public, so callers other than the connection-state observer can post the same event type.
    connectionFailureData.value = ConnectionFailureEvent(message, errorType)
  }
  
  /**
   * 正在连接RTK设备 - 监听蓝牙连接状态
   */
  private fun onConnectionConnecting() {
    RsLog.I("RtkConnectionModel 蓝牙连接中")
    // 更新连接中状态，用于UI显示
    connectingData.value = true
    connectStartTime = System.currentTimeMillis()
  }
  
  /**
   * RTK设备连接成功 - 监听蓝牙连接状态
   */
  private fun onConnectionConnected() {
    // Besides the status push, this path runs hideDeviceConnectDialog, which stops scanning and
    // polling and asks Flutter to close the dialog.
    RsLog.I("RtkConnectionModel 蓝牙连接成功")
    // 重置连接中状态
    connectingData.value = false
    
    // 通知Flutter端状态变化
    notifyBluetoothStatusChanged(true)
    
    // 关闭对话框
    hideDeviceConnectDialog()
    // The toast text comes from a string resource and is shown through runOnUiThread.
    runOnUiThread {
      ToastUtil.show(getString(R.string.galois_text_rtk_connect_success))
    }
  }
  
  /**
   * RTK设备连接断开 - 监听蓝牙连接状态
   */
  private fun onConnectionDisconnected() {
    RsLog.I("RtkConnectionModel 蓝牙连接断开")
    // 检查是否正在连接过程中断开连接
    val wasConnecting = connectingData.value ?: false
    if (wasConnecting) {
      // 连接过程中断开连接，可能是连接失败
      val connectDuration = System.currentTimeMillis() - connectStartTime
      RsLog.I("RtkConnectionModel 连接失败，连接时长: ${connectDuration}ms")
      notifyConnectionFailed("RTK设备连接失败", ConnectionFailureType.CONNECTION_FAILED)
      connectingData.value = false
      // 连接断开时重置状态
      deviceConnectionViewModel.notifyResetState()
    } else if (deviceAddress != null) {
      // 在稳定连接状态下断开连接，一般是设备丢失
      RsLog.I("RtkConnectionModel 设备连接丢失")
      // Flutter gets no reset on this path; only the failure event is posted.
      notifyConnectionFailed("RTK设备连接丢失", ConnectionFailureType.CONNECTION_LOST)
    }
  }
  
  /**
   * 通知RTK设备扫描结果
   */
  fun notifyRtkDevicesScanned(devices: List<String>) {
    // The names are sent as a JSON array string, then URL-encoded as UTF-8. For example, ["A B"]
    // becomes %5B%22A+B%22%5D.
    RsLog.I("RtkConnectionModel 通知RTK设备扫描结果: $devices")
    
    // 将设备列表转换为JSON字符串并进行URL编码
    try {
      // 创建JSON数组
      val jsonArray = JSONArray(devices)
      // 将JSON字符串进行URL编码
      val encodedJson = URLEncoder.encode(jsonArray.toString(), "UTF-8")
      
      // 延迟发送设备列表
      runDelayed(500) {
        // Sending waits a delay of 500. The encoded string is captured before the wait, so the
        // list sent is the one from this call.
        RsLog.I("RtkConnectionModel 延迟发送设备列表到Flutter端: $devices")
        deviceConnectionViewModel.notifyDevicesScanned(encodedJson)
      }
    } catch (e: Exception) {
      // A failure while building or encoding the list is only logged, and nothing is sent.
      RsLog.I("RtkConnectionModel 发送设备列表失败: ${e.message}")
    }
  }
  
  /**
   * 重写onViewModelAvailable方法，确保RTK状态监听在ViewModel可用时设置
   */
  override fun onViewModelAvailable() {
    super.onViewModelAvailable()
    RsLog.I("RtkConnectionModel ViewModel可用")
    
    // 设置RTK状态监听
    setupRtkStatusListener()
    
    // setupRtkStatusListener runs before initialize, so the observers are registered when
    // initialization starts.
    rtkViewModel.initialize()
  }
  
  /**
   * 重写onCleared方法，清理MethodChannel和RTK相关资源
   */
  override fun onCleared() {
    // The observers are handled first, then scanning, polling and the connection are stopped, and
    // the channel is dropped last.
    super.onCleared()
    RsLog.I("RtkConnectionModel ViewModel销毁，清理资源")
    
    // 移除RTK状态监听
    connectionStateObserver?.let { observer ->
      rtkViewModel.connectState.removeObserver(observer)
    }
    permissionObserver?.let { observer ->
      rtkViewModel.permissionCheckResult.removeObserver(observer)
    }
    devicesObserver?.let { observer ->
      rtkViewModel.discoveredDevices.removeObserver(observer)
    }
    
    // 清理RTK相关资源
    stopDeviceScan()
    stopBluetoothStatusPolling()
    // disconnectRtkDevice also asks deviceConnectionViewModel to reset Flutter's state during
    // teardown.
    disconnectRtkDevice()
    
    // 清理MethodChannel
    methodChannel = null
    deviceAddress = null
  }
  
  /**
   * 连接失败事件
   */
  data class ConnectionFailureEvent(val message: String, val type: ConnectionFailureType)

  enum class ConnectionFailureType {
    CONNECTION_FAILED,
    CONNECTION_LOST
  }

  /**
   * Empty companion with no members.
   */
  companion object
}
