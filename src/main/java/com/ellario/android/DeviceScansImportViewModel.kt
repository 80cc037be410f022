/*
 * Drives a Flutter device scan import page. attachEngine keeps the engine and binds
 * "DeviceScanImportMethodChannel". Exit and back presses are forwarded to Flutter as method calls
 * rather than handled here. When Flutter sends "back", closeCallback is posted through
 * postWrapped.
 */
package com.ellario.android

import com.lansaren.android.postWrapped
import com.lansaren.android.flutter.base.RsFlutterChannel
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DeviceScansImportViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * Never assigned inside this class, so the owner must set it to react to "back".
     */
    var closeCallback: (() -> Unit)? = null

    /**
     * openDeviceScanImport reads this, so calling it before attachEngine throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var engine: FlutterEngine
    private val flutterMethodChannel = object : RsFlutterChannel() {
        override fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
            when (methodCall.method) {
                "back" -> {
                    postWrapped {
                        closeCallback?.invoke()
                    }
                    result.success("")
                }
            }
        }
    }

    fun exitDeviceScanImport() {
        flutterMethodChannel.invokeMethod("exitDeviceScanImport")
    }

    fun onBackPressed() {
        flutterMethodChannel.invokeMethod("onBackPressed")
    }

    fun attachEngine(engine: FlutterEngine) {
        this.engine = engine
        flutterMethodChannel.attach("DeviceScanImportMethodChannel", "", engine)
    }

    fun openDeviceScanImport(offlineId: String, floor: Int) {
        RsLog.logDefault("flutterPage openDeviceScanImport")
        // For example, offlineId "a1" and floor 2 give
        // "/capture_scan_import?offlineId=a1&floor=2".
        engine.navigationChannel.pushRoute("/capture_scan_import?offlineId=$offlineId&floor=$floor")
    }
}
