/*
 * Answers a Flutter method channel's gateway permission checks for a phone device. Construction
 * opens the channel on the engine's messenger and registers this object as its handler. Each
 * call's arguments are turned into JSON to read the permission name. The check result is then
 * written back to Dart as a JSON string.
 */
package com.lansaren.android.manage.permission

import com.lansaren.android.flutter.base.RsFlutterChannel
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.toJson
import com.tencent.matrix.trace.core.AppMethodBeat

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

/**
 *  add MethodCallHandler and the call is "checkGatewayPermission" json
 *
 *  request:
 *
 *  {
 *
 *  permission: "..."
 *
 *  }
 *
 *  response:
 *
 *  {
 *
 *  isAccess: ...
 *
 *  data: { ... }
 *
 *  }
 *
 * */
class RsPermissionDataMethodChannel(engine: FlutterEngine) : RsFlutterChannel() {
    /**
     * Always set in init, so it is never read uninitialized once construction returns.
     */
    lateinit var permissionChannel: MethodChannel

    init {
        // Each AppMethodBeat.i id is matched by an AppMethodBeat.o with the same id before every
        // exit of the block.
        AppMethodBeat.i(29149)
        permissionChannel =
            MethodChannel(engine.dartExecutor.binaryMessenger, "lansaren_app_permission_channel")
        // A second instance built on the same engine takes over this channel name, so only the
        // newest instance receives calls.
        permissionChannel.setMethodCallHandler(this)
        AppMethodBeat.o(29149)
    }

    override fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        AppMethodBeat.i(29192)
        RsLog.I("PermissionDataMethodChannel ${JsonUtil.toJsonString(methodCall)}")
        when (methodCall.method) {
            "checkGatewayPermission" -> {
                // Arguments are serialized and re-parsed so map-shaped arguments can be read as a
                // JSONObject; a missing "permission" key yields an empty string.
                val s = methodCall.arguments.toJson()
                val permission = JSONObject(s).optString("permission")
                // The device type is always PHONE here, whatever the caller sends.
                val checkResult = PermissionManager.checkGatewayPermission(permission, DeviceType.PHONE)
                val json = JSONObject()
                json.putOpt("isAccess", checkResult.promptShown)
                // When the result has no data, jsonObject is null and putOpt skips it, so the
                // reply has no "data" key at all.
                val jsonObject = checkResult.payload?.toJson()?.let {
                    JSONObject(it)
                }
                json.putOpt("data", jsonObject)
                result.success(json.toString())
                AppMethodBeat.o(29192)
                return
            }
            else -> {
                // Unknown methods still succeed, with an empty string rather than a
                // not-implemented error.
                result.success("")
                AppMethodBeat.o(29192)
                return
            }
        }
    }

    companion object {

        /**
         * Each call builds and registers a new channel instance.
         */
        fun fromEngine(engine: FlutterEngine): RsPermissionDataMethodChannel {
            AppMethodBeat.i(29033)
            val rsPermissionDataMethodChannel = RsPermissionDataMethodChannel(engine)
            AppMethodBeat.o(29033)
            return rsPermissionDataMethodChannel
        }

        fun fromEngineId(engineId: String): RsPermissionDataMethodChannel? {
            AppMethodBeat.i(29029)
            // Returns null when no engine is cached under engineId, without creating a channel.
            val engineCache = FlutterEngineCache.getInstance().get(engineId)
            if (engineCache == null) {
                AppMethodBeat.o(29029)
                return null
            }
            val rsPermissionDataMethodChannel = RsPermissionDataMethodChannel(engineCache)
            AppMethodBeat.o(29029)
            return rsPermissionDataMethodChannel
        }
    }

}
