/*
 * Hosts the main Flutter page on the shared main engine and runs a "device found" dialog flow on
 * top of it. Scan LiveData feeds findDeviceInfo, which picks one device not yet handled. That
 * device either opens the dialog route over the main_page channel or is connected automatically.
 * The Dart dialog answers on the device_found channel, and connection LiveData closes the dialog
 * or resets its button. The fields connecting, connectingDevice and foundDevices are shared by all
 * these handlers, and touches are intercepted while the flow is active.
 */
package com.lansaren.dimensionplus.fragments

import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.flutter.base.createChannel
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.observeInFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.dimensionplus.RsAppFlutterEngine
import com.lansaren.dimensionplus.ai.AiFunctionCalling
import com.lansaren.dimensionplus.flutter.AccountDataMethodChannel
import com.lansaren.dimensionplus.flutter.PermissionDataMethodChannel
import com.lansaren.dimensionplus.model.DeviceConnectLogParam
import com.lansaren.dimensionplus.model.LogPageType
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.vmodel.DeviceScanManager
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.State
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter 主页面 Fragment
 */
class FlutterMainFragment : RsFlutterFragment() {

    /**
     * These handlers take the fragment as a parameter and reach its private members, which a
     * companion object of the same class is allowed to do.
     */
    companion object {

        /**
         * 页面跳转回调处理
         */
        private fun handleRouteToPage(call: MethodCall, result: MethodChannel.Result) {
            if (call.method == "routeToPageCallback") {
                //路由回调
            }
            // Every call on main_page, whatever its method name, is answered with an empty-string
            // success.
            result.success("")
        }

        private fun handleDeviceFoundCall(
            fragment: FlutterMainFragment,
            methodCall: MethodCall,
            result: MethodChannel.Result
        ) {
            // Unknown method names match no branch and still get the empty success below.
            when (methodCall.method) {
                "didConnected" -> {
                    postWrapped {
                        val connectResult = DeviceVModel.instance.inUsedDevice.value
                        val curDeviceInfo = connectResult?.deviceInfo
                        val curDeiceType = DeviceVModel.instance.inUsedDevice.value?.deviceType
                        // With no pending device the dialog only closes. If the in-use device has
                        // the same type and display name, it is already connected and the dialog
                        // closes. Otherwise a connection starts and the dialog stays open until
                        // onDeviceConnectStateChanged reacts. For example, pending GALOIS "Cam1"
                        // with nothing in use gives a null type, so the connect branch runs.
                        if (fragment.connectingDevice == null) {
                            fragment.closeDeviceFoundDialog()
                        } else if ((fragment.connectingDevice!!.deviceType == curDeiceType) && (fragment.connectingDevice!!.scanResultModel.displayName == curDeviceInfo?.scanResultModel?.displayName)) {
                            //相同的设备，已连接
                            fragment.closeDeviceFoundDialog()
                        } else {
                            //未连接，或者是新的设备
                            fragment.connectingDevice?.let {
                                DigHelper.getInstance()
                                    .reportDeviceConnectStart(it.deviceType, it.scanResultModel.displayName)
                                DeviceVModel.instance.connectDeviceInfo(fragment.connectingDevice!!)
                            }
                        }
                    }
                }

                "didClosed" -> {
                    //设备检测弹窗关闭
                    postWrapped {
                        // The dismissed device goes into foundDevices so later scans skip it, and
                        // clearing the flags lets a new dialog appear.
                        fragment.connecting = false
                        fragment.connectingDevice?.let { fragment.foundDevices.add(it) }
                        fragment.connectingDevice = null
                    }
                }

            }
            result.success("")
        }

        private fun onDeviceScanned(
            fragment: FlutterMainFragment,
            map: Map<DeviceType, ScanResult>
        ) {
            val deviceInfo = fragment.findDeviceInfo(map)
            deviceInfo ?: return
            // Only one dialog at a time: it is skipped while a flow is active or the fragment is
            // detached.
            if (fragment.isAdded && !fragment.isDeviceFlowActive()) {
                fragment.showDeviceFoundDialog(deviceInfo)
            }
        }

        /**
         * 根据设备类型，进行自动链接
         */
        private fun onAutoConnectScan(
            fragment: FlutterMainFragment,
            map: Map<DeviceType, ScanResult>
        ) {
            val deviceVModel = DeviceVModel.instance
            // Auto-connect only runs while nothing is connected.
            if (deviceVModel.isConnected()) {
                return
            }
            val deviceInfo = fragment.findDeviceInfo(map)
            deviceInfo ?: return
            if (deviceVModel.isConnected()) {
                return
            }
            // PAN connects directly. POINCARE, GALOIS and OSCCAMERA connect only when the phone's
            // current Wi-Fi SSID equals the device display name, e.g. SSID "Cam1" and name "Cam1".
            // This path sets no pending device and adds nothing to foundDevices.
            when (deviceInfo.deviceType) {
                DeviceType.PHONE, DeviceType.PAN -> {
                    deviceVModel.connectDeviceInfo(deviceInfo)
                }

                DeviceType.POINCARE, DeviceType.GALOIS, DeviceType.OSCCAMERA -> {
                    val currWifiSSID = NetWorkUtil.getConnectedWifiName(fragment.requireContext())
                    if (currWifiSSID != null && currWifiSSID == deviceInfo.scanResultModel.displayName) {
                        //当前已连接，并且配网名称一致。
                        deviceVModel.connectDeviceInfo(deviceInfo)
                    }
                }

                else -> {}
            }
        }

        private fun onDeviceConnectResult(
            fragment: FlutterMainFragment,
            result: ConnectResult?
        ) {
            result ?: return
            if (fragment.connectingDevice == null) return
            //设备类型和名称都不一致时，不是当前连接的设备
            if (fragment.connectingDevice!!.deviceType != result.deviceType && fragment.connectingDevice!!.scanResultModel.displayName != result.deviceInfo?.scanResultModel?.displayName) return
            // The device recorded here comes from the result, not the pending device.
            result.deviceInfo?.let {
                fragment.foundDevices.add(it)
            }
            fragment.closeDeviceFoundDialog()
        }

        private fun onDeviceConnectStateChanged(
            fragment: FlutterMainFragment,
            result: ConnectResult?
        ) {
            result ?: return
            if (fragment.connectingDevice == null) return
            //设备类型和名称都不一致时，不是当前连接的设备
            if (fragment.connectingDevice!!.deviceType != result.deviceType && fragment.connectingDevice!!.scanResultModel.displayName != result.deviceInfo?.scanResultModel?.displayName) return
            // SUCCESS records the pending device and closes the dialog. FAILED keeps the pending
            // state so the dialog stays up with a reset button. Other states are ignored.
            if (result.state == State.SUCCESS) {
                DigHelper.getInstance().reportDeviceFirmwareUpgrade(
                    DeviceConnectLogParam(LogPageType.NewDeviceConnect), result.deviceInfo,
                    true
                )
                //连接成功
                fragment.connectingDevice?.let {
                    fragment.foundDevices.add(it)
                }
                fragment.closeDeviceFoundDialog()
            } else if (result.state == State.FAILED) {
                //链接失败，重置连接弹窗按钮
                DigHelper.getInstance().reportDeviceFirmwareUpgrade(
                    DeviceConnectLogParam(LogPageType.NewDeviceConnect), result.deviceInfo,
                    false
                )
                fragment.resetConnectButton()
            }
        }
    }

    /**
     * The main engine comes from RsAppFlutterEngine. All channel fields stay null until
     * onViewCreated and remain null if the engine is null.
     */
    private var flutterEngine: FlutterEngine? = null
    private var mainPageChannel: MethodChannel? = null
    private var deviceFoundChannel: MethodChannel? = null
    private var accountChannel: AccountDataMethodChannel? = null
    private var permissionChannel: PermissionDataMethodChannel? = null
    /**
     * connectingDevice is the device shown in the dialog. connecting is set by
     * showDeviceFoundDialog and cleared on close or dismissal.
     */
    private var connectingDevice: DeviceInfo? = null
    private var connecting = false

    /**
     * 已处理过的设备信息
     */
    private val foundDevices = mutableListOf<DeviceInfo>()

    /**
     * This asks the Dart dialog to re-enable its connect button after a failed attempt.
     */
    private fun resetConnectButton(){
        deviceFoundChannel?.invokeMethod("resetConnectButton", "")
    }

    /**
     * Without shoot permission this returns before any state changes. The device is not added to
     * foundDevices, so it can be offered again on later scans.
     */
    private fun showDeviceFoundDialog(target: DeviceInfo) {
        val hasShootPer = PermissionManager.instance.hasShootPermission(target.deviceType)
        if (!hasShootPer) return
        // The state is set before routing, so isDeviceFlowActive is already true when the next
        // scan arrives.
        connecting = true
        connectingDevice = target
        // This finds MainFragment among the activity's fragments and dismisses any
        // ProjectCreateFragment dialog among its children before the device dialog opens.
        val doc =
            requireActivity().supportFragmentManager.fragments.firstOrNull {
                it is MainFragment
            }
        doc?.let { mainFragment ->
            mainFragment.childFragmentManager.fragments.find {
                it is ProjectCreateFragment
            }.let {
                if (it is ProjectCreateFragment) {
                    it.dismissDialog()
                }
            }
        }
        // For example, display name "Cam1" and type value 3 give
        // "/device_found_dialog?deviceName=Cam1&deviceType=3". The name is percent-encoded before
        // it is inserted into the query.
        mainPageChannel?.invokeMethod("routeToPage", "/device_found_dialog?deviceName=${Uri.encode(target.scanResultModel.displayName)}&deviceType=${target.deviceType.value}")
    }

    /**
     * Closing does not touch foundDevices. Callers that want the device skipped add it before
     * calling this.
     */
    private fun closeDeviceFoundDialog() {
        deviceFoundChannel?.invokeMethod("close", "")
        connecting = false
        connectingDevice = null
    }

    /**
     * Types are checked in priority order: GALOIS, OSCCAMERA, PAN, then POINCARE. Within a type,
     * the first device whose displayName is not in foundDevices wins. For example, GALOIS [Cam1]
     * with Cam1 already found, plus PAN [P1], returns P1. Missing entries are skipped, and the
     * result is null if nothing is left.
     */
    fun findDeviceInfo(scans: Map<DeviceType, ScanResult?>): DeviceInfo? {
        val galoisDeviceInfos =
            scans[DeviceType.GALOIS]?.deviceInfoList
                ?.filter { device -> foundDevices.none { it.scanResultModel.displayName == device.scanResultModel.displayName } }
        val galoisDevice = galoisDeviceInfos?.firstOrNull()
        if (galoisDevice != null) {
            return galoisDevice
        }
        val osDeviceInfos =
            scans[DeviceType.OSCCAMERA]?.deviceInfoList?.filter { device -> foundDevices.none { it.scanResultModel.displayName == device.scanResultModel.displayName } }
        val osDevice = osDeviceInfos?.firstOrNull()
        if (osDevice != null) {
            return osDevice
        }
        val panDeviceInfos = scans[DeviceType.PAN]?.deviceInfoList
            ?.filter { device -> foundDevices.none { it.scanResultModel.displayName == device.scanResultModel.displayName } }
        val panDevice = panDeviceInfos?.firstOrNull()
        if (panDevice != null) {
            return panDevice
        }
        val poincareDeviceInfos =
            scans[DeviceType.POINCARE]?.deviceInfoList?.filter { device -> foundDevices.none { it.scanResultModel.displayName == device.scanResultModel.displayName } }
        return poincareDeviceInfos?.firstOrNull()
    }

    /**
     * The view model is kept in the activity's ViewModelStore, so fragments of the same activity
     * share it.
     */
    private val pageManagerVModel: FlutterPageManagerVModel by ViewModelLazy(
        FlutterPageManagerVModel::class,
        { requireActivity().viewModelStore },
        {
            // The factory uses reflection. It calls a constructor taking ModuleScope, then
            // bindStore and bindCommonViewModel. Only InstantiationException and
            // IllegalAccessException are wrapped; other reflection exceptions propagate unchanged.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // 通过 ModuleScope 构造 ViewModel，并绑定 Activity 的 ViewModelStore 与 CommonViewModel
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // flutter 引擎
        flutterEngine = RsAppFlutterEngine.getMainEngine(requireContext())
        flutterEngine?.let {
            // The account and permission channels, AI function calling and both page channels are
            // all bound to this one engine's messenger.
            accountChannel = AccountDataMethodChannel::class.java.createChannel("lansaren_app_account_channel", it)
            permissionChannel = PermissionDataMethodChannel::class.java.createChannel("lansaren_app_permission_channel", it)
            mainPageChannel = MethodChannel(it.dartExecutor.binaryMessenger, "main_page")
            deviceFoundChannel = MethodChannel(it.dartExecutor.binaryMessenger, "device_found")
            AiFunctionCalling.initChannel(requireContext().applicationContext, it)
        }
        // Handlers are set through safe calls, so none are registered when the engine is missing.
        mainPageChannel?.setMethodCallHandler { call, result ->
            handleRouteToPage(call, result)
        }
        deviceFoundChannel?.setMethodCallHandler { call, result ->
            handleDeviceFoundCall(this, call, result)
        }
    }

    /**
     * Matched scans may open the dialog, and unmatched scans may auto-connect. The two
     * DeviceVModel streams drive closing or resetting the dialog.
     */
    override fun onViewModelAvailable(view: View) {
        //监听扫描结果
        DeviceScanManager.let { scanVModel ->
            observeInFragment(scanVModel.getMatchedLiveData()) { scans ->
                onDeviceScanned(this, scans)
            }
            observeInFragment(scanVModel.getUnmatchedLiveData()) { scans ->
                onAutoConnectScan(this, scans)
            }
        }
        //监听设备链接结果
        DeviceVModel.instance.let { deviceVModel ->
            deviceVModel
                .inUsedDevice.observe(this) { result ->
                    onDeviceConnectResult(this, result)
                }
            // Both observers use the fragment as lifecycle owner, not the view lifecycle.
            deviceVModel
                .connectingDevice.observe(this) { result ->
                    onDeviceConnectStateChanged(this, result)
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // While the flow is active, the event goes to this fragment's own view and is reported as
        // handled.
        if (isDeviceFlowActive()) {
            view?.dispatchTouchEvent(event)
            return true
        } else if (pageManagerVModel.isNotMainPage) { //非首页，拦截触摸事件
            return true
        }
        return false
    }

    /**
     * 是否在添加设备流程
     */
    private fun isDeviceFlowActive() =
        connecting || connectingDevice != null || pageManagerVModel.currentRoute == "/device_found_dialog"
}
