package com.lansaren.rs_basic_log

import com.lansaren.android.log.RsLog
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** RsBasicLogPlugin */
class RsBasicLogPlugin : FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private lateinit var flutterEngine: FlutterEngine

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        flutterEngine = flutterPluginBinding.flutterEngine
        // The channel name must match the one used on the Dart side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "native_log")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Only the handler is cleared; calls arriving after this are not logged.
        channel.setMethodCallHandler(null)
    }

    /**
     * Every call, whatever its method name, only logs its arguments. An empty reply is sent
     * through result.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        RsLog.logDefault("ftn ${call.arguments}")
        result.success(null)
    }
}
