/*
 * Wraps one Flutter MethodChannel on the app's main engine, shared through the companion instance.
 * initChannel must run first: until then channel is null, and invokeMethod and
 * invokeMethodWithCallback do nothing. Incoming calls from Dart fan out to every registered
 * handler.
 */
package com.lansaren.module_device_manage.bluetooth

import com.lansaren.android.runOnMainThread
import com.lansaren.android.RsAppFlutterEngine
import com.lansaren.android.base.RsBase
import io.flutter.plugin.common.MethodChannel

class BluetoothMethodChannel {

    private var channel: MethodChannel? = null

    /**
     * mutableMapOf keeps insertion order, so handlers run in the order their keys were first
     * added.
     */
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    fun invokeMethod(method: String, arguments: Any?) {
        // Flutter channel calls must be made on the platform main thread, so the call is posted
        // there.
        runOnMainThread {
            channel?.invokeMethod(method, arguments)
        }
    }

    fun invokeMethodWithCallback(method: String, arguments: Any?, callback: MethodChannel.Result) {
        runOnMainThread {
            channel?.invokeMethod(method, arguments, callback)
        }
    }

    fun initChannel() {
        val mainEngine =
            RsAppFlutterEngine.getMainEngine(RsBase.application)
        channel =
            MethodChannel(
                mainEngine.dartExecutor.binaryMessenger,
                "bluetooth_method_channel"
            ).also {
                // Each handler receives the same call and result object, whatever the method name.
                it.setMethodCallHandler { call, result ->
                    handlers.forEach { _, handler ->
                        handler.onMethodCall(call, result)
                    }
                }
            }
    }

    fun registerHandler(key: String, handler: MethodChannel.MethodCallHandler?) {
        // A null handler unregisters the key; a non-null one replaces any earlier handler under
        // it.
        if (handler != null) {
            handlers[key] = handler
        } else {
            handlers.remove(key)
        }
    }

    companion object {

        val instance: BluetoothMethodChannel = BluetoothMethodChannel()
    }

}
