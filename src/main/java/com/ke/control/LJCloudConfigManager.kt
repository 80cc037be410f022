/*
 * Keeps one shared channel for fetching and reading upstream/downstream cloud control config.
 * fetchConfig checks the context and the param's availability, makes sure MMKV is initialized and
 * opens the multi-process "cloud_preferences" store. It records the request time and weak
 * references to the header and param, then hands the request to LJCloudControlApi. getConfig and
 * getBooleanConfig read values from that store. Each read first runs refreshIfExpired, which
 * refetches with the last header and param once the stored "featureInterval" has elapsed, so
 * automatic refresh only works after at least one fetchConfig call.
 */
package com.ke.control

import android.content.Context

import com.ke.control.http.LJCloudControlApi
import com.ke.shadow.common.SDKUtils
import com.ke.shadow.common.http.bean.HttpHeader
import com.ke.shadow.common.http.bean.HttpParam
import com.ke.shadow.common.http.bean.SdkHttpHeader
import com.cydetec.common.utils.base.LogUtil
import com.cydetec.common.utils.json.JsonTools
import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference
import java.lang.reflect.Type

/**
 * 上下游云控参数通道管理类
 */

class LJCloudConfigManager private constructor() {
    /**
     * Starts as the current application and is replaced by every fetchConfig call;
     * refreshIfExpired passes it back into fetchConfig.
     */
    var context: Context? = SDKUtils.currentApplication()

    companion object {
        // SYNCHRONIZED lazy creates exactly one instance on first access, even when several
        // threads ask at once.
        private val instanceLazy: Lazy<LJCloudConfigManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LJCloudConfigManager() }

        /**
         * 获取实例
         * @return LJCloudConfigManager
         */
        fun getMInstance(): LJCloudConfigManager {
            return instanceLazy.value
        }

        // Without this JvmName the property getter would be named getMInstance on the JVM and
        // clash with the function above.
        @get:JvmName("mInstance")
        val mInstance: LJCloudConfigManager
            get() = getMInstance()
    }

    interface CloudConfigCallBack {
        fun onComplete()
    }

    /**
     * Callback for refetches started by refreshIfExpired; it only logs.
     */
    private val mCallback = object : CloudConfigCallBack{
        override fun onComplete() {
            LogUtil.i("LJCloudConfigManager", "refresh config complete")
        }

    }

    private var mmkv: MMKV? = null
    /**
     * Written by fetchConfig and read by refreshIfExpired; the weak references mean that once
     * nothing else keeps the header or param alive, the refetch is skipped.
     */
    private var lastUpdateTime: Long? = null
    private var lastHeader: WeakReference<HttpHeader>? = null
    private var lastParam: WeakReference<HttpParam>? = null

    /**
     *获取云控配置
     * @param header HttpHeader
     * @param config HttpParam
     * @param callBack callback
     * @param context Context?
     * @return Unit
     */
    fun fetchConfig(header: HttpHeader, config: HttpParam, callBack : CloudConfigCallBack, context: Context?) {
        // The callback still fires on early exits, so the caller's completion path runs even when
        // no request is made.
        if (context == null) {
            LogUtil.i("LJCloudConfigManager", "app context is null:")
            callBack.onComplete()
            return
        }

        if(!config.isAvailable) {
            LogUtil.i("LJCloudConfigManager", "control update is not available")
            callBack.onComplete()
            return
        }

        // Initializes MMKV only while no root directory is set, so repeated fetches do not
        // reinitialize it.
        if(MMKV.getRootDir().isNullOrBlank()) {
            MMKV.initialize(context)
        }
        mmkv = MMKV.mmkvWithID("cloud_preferences", MMKV.MULTI_PROCESS_MODE)
        // Stamped when the request is issued, not when it completes, so the refresh interval
        // counts from request start.
        lastUpdateTime = System.currentTimeMillis()
        lastHeader = WeakReference(header);
        lastParam = WeakReference(config);
        this.context = context
        // Completion of a real request is signalled through callBack by LJCloudControlApi, not
        // here.
        LJCloudControlApi.instance.requestConfig(context, mmkv, header, config, callBack)
    }

    /**
     *使用默认头部获取配置
     * @param config HttpParam
     * @param callBack CloudConfigCallBack
     * @param context Context?
     */
    fun fetchConfigWithDefaultHeader(config: HttpParam, callBack : CloudConfigCallBack, context: Context?) {
        if (context == null) {
            LogUtil.i("LJCloudConfigManager", "app context is null:")
            callBack.onComplete()
            return
        }
        val header = SdkHttpHeader(context)
        fetchConfig(header, config, callBack, context)
    }

    /**
     * 获取云控配置
     * @param key String
     * @return String
     */
    fun getConfig(key: String?) : String {
        // Thrown outside the try, so a null or blank key reaches the caller, while any later
        // failure returns "".
        if(key.isNullOrBlank()) {
            throw IllegalStateException("get config param key is illegal")
        }
        try {
            refreshIfExpired()
            return mmkv?.decodeString(key, "") ?: ""
        }catch (e : Exception){
            LogUtil.e("LJCloudConfigManager", "get control configs exception", e)
            return ""
        }
    }

    /**
     * Switch value from the stored config. "key.field" reads field of the JSON object stored
     * under key; a plain key reads the stored value itself. Missing or unreadable gives defaultValue.
     */
    fun getBooleanConfig(keyPath: String, defaultValue: Boolean): Boolean {
        // Only a dot after the first character splits: "a.b.c" reads member "b.c" of "a", and ".x"
        // is treated as a plain key.
        val dot = keyPath.indexOf('.')
        val key = if (dot > 0) keyPath.substring(0, dot) else keyPath
        val field = if (dot > 0) keyPath.substring(dot + 1) else null
        // An empty keyPath gives a blank key here, and getConfig throws IllegalStateException,
        // which this method does not catch.
        val value = getConfig(key)
        if (value.isBlank()) {
            return defaultValue
        }
        return try {
            var element = com.google.gson.JsonParser.parseString(value)
            if (field != null) {
                if (!element.isJsonObject || !element.asJsonObject.has(field)) {
                    return defaultValue
                }
                element = element.asJsonObject.get(field)
            }
            if (!element.isJsonPrimitive) {
                return defaultValue
            }
            val primitive = element.asJsonPrimitive
            // Examples: true→true, 5→true, 0→false, 0.5→false (asInt truncates), "TRUE"→true,
            // "1"→true, "yes"→false.
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isNumber -> primitive.asInt != 0
                else -> primitive.asString.equals("true", true) || primitive.asString == "1"
            }
        } catch (e: Exception) {
            LogUtil.e("LJCloudConfigManager", "decode switch config exception", e)
            defaultValue
        }
    }

    fun refreshIfExpired() {
        try{
            // Opens the store lazily so a read before any fetch can still check the interval; any
            // exception here is logged below.
            if(mmkv == null) {
                mmkv = MMKV.mmkvWithID("cloud_preferences", MMKV.MULTI_PROCESS_MODE)
            }
            if(!mmkv!!.containsKey("featureInterval")) {
                return;
            }
            val featureConfig = JsonTools.fromJson<HashMap<String, Any?>>(mmkv?.decodeString("featureInterval", "{}"), HashMap::class.java as Type)
            if(featureConfig == null || featureConfig.isEmpty()) {
                return;
            }
            // The cast expects a Double, and any other type throws ClassCastException, which is
            // caught below; the value is in seconds.
            val expireTime = (featureConfig["interval"] as Double?)?.toLong() ?: 0
            if(expireTime <= 0) {
                return;
            }

            val header = lastHeader?.get()
            val param = lastParam?.get()
            val updateTime = lastUpdateTime
            val context = this.context
            if(header == null || param == null || updateTime == null || context == null) {
                return;
            }
            val now = System.currentTimeMillis();
            // Example: updateTime 1,000,000 ms, now 1,301,000 ms gives delt 301, which is at least
            // interval 300, so a refetch starts.
            val delt = (now - updateTime) / 1000
            if(delt >= expireTime) {
                // fetchConfig resets lastUpdateTime, so later reads do not refetch again until
                // another full interval passes.
                fetchConfig(header, param, mCallback, context);
            }
        } catch (e : Exception){
            LogUtil.e("LJCloudConfigManager", "decode feature interval exception", e)
        }
    }

}
