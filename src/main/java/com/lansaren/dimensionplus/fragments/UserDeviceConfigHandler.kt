/*
 * Handles the server reply for a user's device config, keyed by device type and id. On success it
 * caches the config as JSON in a preferences file and passes it to the callback. On error it falls
 * back to the cached copy; the callback gets an RsException only when there is no cache or the
 * cache fails to parse. Every path reports a list_check value under event 55895.
 */
package com.lansaren.dimensionplus.fragments

import com.alibaba.fastjson.JSONObject
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.net.DataRepository.RsData
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.module_device_manage.UserDeviceConfigResponseModel

internal class UserDeviceConfigHandler constructor(
    private val deviceType: Int,
    private val deviceId: String,
    private val deviceConfigSPFileName: String,
    private val callback: CaptureGlobal.GetUserDeviceConfigCallback?
) : (RsData<UserDeviceConfigResponseModel>) -> Unit {
    override fun invoke(it: RsData<UserDeviceConfigResponseModel>) {
        // Success depends only on error being null; null data still takes this branch, so the
        // callback can receive (null, null).
        if (it.error == null) {
            val config = it.data
            if (config != null) {
                val toJson = JsonUtil.toJson(config)
                if (!toJson.isNullOrEmpty()) {
                    // The key joins type and id, so type 2 and id abc give "2-abc"; the error
                    // branch reads the same key from the same file.
                    SPUtils.put("$deviceType-$deviceId", toJson, deviceConfigSPFileName)
                }
            }
            DigHelper.getInstance().reportEvent(
                "55895", "白名单信息",
                JSONObject().apply {
                    // In this branch, list_check is 3 for a null config and 5 or 4 depending on
                    // add_indicator; the error branch uses 0, and then 1 or 2 when a cache is
                    // found.
                    put(
                        "list_check", if (config == null) {
                            // 服务端返回null
                            3
                        } else if (config.config.add_indicator) {
                            5
                        } else {
                            4
                        }
                    )
                }.toString(),
                "listPage"
            )
            callback?.onResult(config, null)
        } else {
            DigHelper.getInstance()
                .reportEvent("55895", "白名单信息", JSONObject().apply {
                    put("list_check", 0)
                }.toString(), "listPage")
            // The as? cast turns a stored value that is not a String into null, which is treated
            // the same as having no cache.
            val localConfigJson = SPUtils.get("$deviceType-$deviceId", "", deviceConfigSPFileName) as? String
            if (!localConfigJson.isNullOrEmpty()) {
                val jsonToObject = JsonUtil.fromJson(
                    localConfigJson,
                    UserDeviceConfigResponseModel::class.java
                )
                if (jsonToObject != null) {
                    DigHelper.getInstance()
                        .reportEvent("55895", "白名单信息", JSONObject().apply {
                            put("list_check", if (jsonToObject.config.add_indicator) 1 else 2)
                        }.toString(), "listPage")
                    callback?.onResult(jsonToObject, null)
                } else {
                    // The cached JSON did not parse, so the server error's code and message are
                    // passed on in an RsException.
                    callback?.onResult(null, RsException(it.error!!.code, it.error!!.message))
                }
            } else {
                callback?.onResult(null, RsException(it.error!!.code, it.error!!.message))
            }
        }
    }
}
