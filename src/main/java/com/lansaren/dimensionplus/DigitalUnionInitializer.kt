/*
 * Sets up three SDKs. The data-union SDK is initialized with a dependency object that reports the
 * app's debug flag, ignores the data handed back to it and supplies no extra map data. The OAID is
 * fetched through that SDK, stored in RsOaidCore, and then passed to the caller. A
 * conversion-tracking SDK is started against the current top activity, with a callback that only
 * logs. Call init before fetchOaid, because both go through DigitalUnionManager. initDouYin needs
 * a live activity to do anything.
 */
package com.lansaren.dimensionplus

import android.content.Context
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback
import com.bytedance.ads.convert.config.BDConvertConfig
import com.cydetec.ljdataunion.DigitalUnionManager
import com.cydetec.ljdataunion.listener.DigitalUnionDependency
import com.lansaren.android.log.RsLog
import com.lansaren.lib.oaid.RsOaidCore

/**
 * 数智联合
 */
object DigitalUnionInitializer {

    fun init(context: Context) {
        DigitalUnionManager.initDigitalUnion(context, object : DigitalUnionDependency {
            // The data passed in here is discarded.
            override fun saveDigitalUnionData(p0: String?) {
            }

            override fun isDebug(): Boolean {
                return Debug.isDebug()
            }

            // Returns a new empty map on every call, so no extra key-value data is ever supplied.
            override fun getMapData(): MutableMap<String, Any> {
                return mutableMapOf<String, Any>()
            }

            override fun invokeSeasonal() {
                // 目前不需要处理
            }

        })
    }

    /**
     * 获取OAID
     */
    fun fetchOaid(context: Context, callback: (String) -> Unit) {
        // The result is handled by onOaidResult, not by the caller directly.
        DigitalUnionManager.getOAID(context) { version ->
            onOaidResult(callback, version)
        }
    }

    private fun onOaidResult(callback: (String) -> Unit, version: String) {
        // The version is stored before the callback runs, so code inside the callback that reads
        // RsOaidCore already sees the new value.
        RsOaidCore.instance.setVersion(version)
        callback.invoke(version)
    }

    /**
     * 初始化抖音统计
     */
    fun initDouYin() {
        try {
            // If there is no top activity, or it has been destroyed, the method returns without
            // initializing or logging. In that case the caller must retry later.
            val rsActivity = RsActivityLifecycleCallbacks.getTopActivity()
            if (rsActivity != null && !rsActivity.isDestroyed) {
                val activity = rsActivity
                val config = BDConvertConfig()
                BDConvert.d.d(activity, config, activity)
                // Each override below only writes a log line and takes no other action.
                config.i(object : BDConvertLifecycleCallback {
                    override fun a() {
                        RsLog.I("initDouYin - onInitSuccess")
                    }

                    override fun c(statusCode: Int, throwable: Throwable?) {
                        RsLog.I("initDouYin - onInitFailure, reason: $statusCode, throwable: $throwable")
                    }

                    override fun b(type: Int, throwable: Throwable?) {
                        RsLog.I("initDouYin - onOtherError, message: $type, throwable: $throwable")
                    }

                    override fun e(eventName: String, requestId: String) {
                        RsLog.I("initDouYin - onEventSendSuccess, eventName: $eventName, $requestId")
                    }

                    override fun d(eventName: String, statusCode: Int, requestId: String, throwable: Throwable?) {
                        RsLog.I("initDouYin - onEventSendFailure,eventName: $eventName, reason: $statusCode, requestId: $requestId, throwable: $throwable")
                    }
                })
                RsLog.I("initDouYin.init 初始化调用")
            }
        } catch (e: Exception) {
            // Any exception is caught here and logged with its message only, so the caller never
            // sees a failure.
            RsLog.I("initDouYin.init 初始化失败: ${e.message}")
        }

    }
}
