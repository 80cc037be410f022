/*
 * Answers Flutter permission queries. For "checkGatewayPermission" it serialises the arguments to
 * JSON, reads a top-level "permission" string, checks it for the phone device type through
 * PermissionManager, and replies with a JSON string holding "isAccess" and an empty "data" object.
 * Any other method gets an empty-string success.
 */
package com.lansaren.dimensionplus.flutter

import com.lansaren.android.flutter.base.RsFlutterChannel
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.toJson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * 权限查询
 *
 */
class PermissionDataMethodChannel : RsFlutterChannel() {
    override fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // Every incoming call is logged as JSON before dispatch.
        RsLog.logDefault("PermissionDataMethodChannel " + JsonUtil.toJson(methodCall))
        when (methodCall.method) {
            "checkGatewayPermission" -> {
                val toJson = methodCall.arguments.toJson()
                val jsonObject = JSONObject(toJson)
                jsonObject.opt("data")
                // optString does not throw on a missing key, so a call without "permission" still
                // reaches the check.
                val permission = jsonObject.optString("permission")
                val hasPermission =
                    PermissionManager.checkGatewayPermissionFor(permission, DeviceType.PHONE)
                val jsonObject1 = JSONObject()
                // isAccess is filled from the promptShown property of the check result.
                jsonObject1.putOpt("isAccess", hasPermission.promptShown)
                jsonObject1.putOpt("data", JSONObject())
                result.success(jsonObject1.toString())
            }
            else -> result.success("")
        }
    }
}
