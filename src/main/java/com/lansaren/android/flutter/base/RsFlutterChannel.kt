/*
 * Base for native handlers of one Flutter method channel: attach binds the handler to an engine's
 * messenger, after which Dart calls arrive in handleMethodCall and invokeMethod sends calls to
 * Dart. attach must run first; until then channel is null and invokeMethod silently does nothing.
 */
package com.lansaren.android.flutter.base

import com.lansaren.android.log.RsLog
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

abstract class RsFlutterChannel : MethodChannel.MethodCallHandler {
    var channel: MethodChannel? = null
        private set

    fun attach(methodChannelName: String, engineId: String, engine: FlutterEngine?) {
        var engineIn = engine
        // A non-empty engineId takes precedence: the cached engine replaces the passed one, and a
        // cache miss throws even if an engine was given.
        if (engineId.isNotEmpty()) {
            engineIn = FlutterEngineCache.getInstance().get(engineId)
        }
        engineIn ?: throw Exception("engine is null")
        channel = MethodChannel(engineIn.dartExecutor.binaryMessenger, methodChannelName)
        channel?.setMethodCallHandler(this)
    }

    /**
     * 调用flutter代码
     *
     */
    fun invokeMethod(method: String, arguments: Any? = null, result: MethodChannel.Result? = null) {
        RsLog.logDefault("invokeMethod $method")
        // Wraps the caller's result so every outcome is logged before being forwarded; when result
        // is null, only the log happens.
        channel?.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(value: Any?) {
                RsLog.logDefault("invokeMethod $method success")
                result?.success(value)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("invokeMethod $method error $errorCode $errorMessage $errorDetails")
                result?.error(errorCode, errorMessage, errorDetails)
            }

            override fun notImplemented() {
                RsLog.logDefault("invokeMethod $method notImplemented")
                result?.notImplemented()
            }

        })
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        handleMethodCall(methodCall, result)
    }

    abstract fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result)
}
