/*
 * Bridges native Kotlin code and Flutter Dart code over two method channels on one engine's binary
 * messenger. Outgoing calls (a permission check and four download operations) each suspend the
 * caller until Dart replies. The reply becomes JSON text, or null for a null reply, or a fixed
 * status-0 JSON string on error or when Dart has no handler. Incoming calls arrive only on the
 * permission channel, which registers this object as its handler at construction. Companion
 * factories build an instance from an engine or from a cached engine id.
 */
package com.lansaren.android.flutter

import android.os.Build
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.toJson
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 提供给Flutter用的jsBridge
 */
class RsFlutterJSBridgeService(engine: FlutterEngine) : MethodChannel.MethodCallHandler {

    private val downloadChannel: MethodChannel =
        MethodChannel(engine.dartExecutor.binaryMessenger, "web_download_service")
    /**
     * Shared by outgoing permission/check calls and by incoming requests that are answered in
     * onMethodCall.
     */
    private val permissionChannel: MethodChannel =
        MethodChannel(engine.dartExecutor.binaryMessenger, "permission_check_service")

    init {
        // Registering in init means incoming calls such as androidSdkInt are served as soon as the
        // bridge is constructed.
        permissionChannel.setMethodCallHandler(this)
    }

    /**
     * Sends param to Dart as permission/check and suspends until the reply arrives. The result is
     * the reply converted by the toJson extension, or null if Dart returned null, or {"status":0}
     * on error or notImplemented. Nothing cancels the channel call if the coroutine is cancelled
     * first; the later resume is then ignored.
     */
    suspend fun checkPermission(param: String): String? =
        suspendCancellableCoroutine<String?> { cont ->
            permissionChannel.invokeMethod("permission/check", param, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    // run makes the reply the receiver, so toJson serializes the reply itself, not
                    // this bridge.
                    result?.run {
                        cont.resume(toJson())
                    } ?: cont.resume(null)
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    // Error code, message and details are dropped; the caller sees the same
                    // status-0 string as for notImplemented.
                    cont.resume("{\"status\":0}")
                }

                override fun notImplemented() {
                    cont.resume("{\"status\":0}")
                }

            })
        }


    /**
     * Same suspend-and-convert pattern as checkPermission, but sent on the download channel as
     * download/endDownload.
     */
    suspend fun endDownload(param: String): String? =
        suspendCancellableCoroutine<String?> { cont ->
            downloadChannel.invokeMethod("download/endDownload", param, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    result?.run {
                        cont.resume(toJson())
                    } ?: cont.resume(null)
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    cont.resume("{\"status\":0}")
                }

                override fun notImplemented() {
                    cont.resume("{\"status\":0}")
                }

            })
        }


    /**
     * Same pattern as checkPermission, sent on the download channel as
     * download/queryCategorysInfo.
     */
    suspend fun queryCategorysInfo(param: String): String? =
        suspendCancellableCoroutine<String?> { cont ->
            downloadChannel.invokeMethod("download/queryCategorysInfo", param, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    result?.run {
                        cont.resume(toJson())
                    } ?: cont.resume(null)
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    cont.resume("{\"status\":0}")
                }

                override fun notImplemented() {
                    cont.resume("{\"status\":0}")
                }

            })
        }


    /**
     * Same pattern as checkPermission, sent on the download channel as download/queryEntitysInfo.
     */
    suspend fun queryEntitysInfo(param: String): String? =
        suspendCancellableCoroutine<String?> { cont ->
            downloadChannel.invokeMethod("download/queryEntitysInfo", param, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    result?.run {
                        cont.resume(toJson())
                    } ?: cont.resume(null)
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    cont.resume("{\"status\":0}")
                }

                override fun notImplemented() {
                    cont.resume("{\"status\":0}")
                }

            })
        }


    /**
     * Same pattern as checkPermission, sent on the download channel as download/startDownload.
     */
    suspend fun startDownload(param: String): String? =
        suspendCancellableCoroutine<String?> { cont ->
            downloadChannel.invokeMethod("download/startDownload", param, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    result?.run {
                        cont.resume(toJson())
                    } ?: cont.resume(null)
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    cont.resume("{\"status\":0}")
                }

                override fun notImplemented() {
                    cont.resume("{\"status\":0}")
                }

            })
        }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every incoming call is logged first. androidSdkInt then gets the device API level as an
        // Int; any other method is answered as not implemented.
        RsLog.logDefault("--------------onMethodCall ${JsonUtil.jsonFromObject(call)}")
        if (call.method == "androidSdkInt") result.success(Build.VERSION.SDK_INT) else result.notImplemented()
    }

    companion object {

        /**
         * Always returns a new bridge despite the nullable type. Each new bridge sets the handler
         * on the permission channel name again, replacing any earlier handler for that engine.
         */
        fun fromEngine(engine: FlutterEngine): RsFlutterJSBridgeService? {
            return RsFlutterJSBridgeService(engine)
        }

        fun fromEngineId(engineId: String): RsFlutterJSBridgeService? {
            // Looks the engine up in the global FlutterEngineCache and returns null when nothing
            // is cached under engineId.
            val engine = FlutterEngineCache.getInstance().get(engineId) ?: return null
            return RsFlutterJSBridgeService(engine)
        }

    }

}
