/*
 * Serves a fixed list of cache-entry names as one map. get answers straight from the device cache
 * when every name already holds a value and force is false. Otherwise it queues a GetRequest for
 * each name that has a request id, runs them as one batch, then answers again from the cache. set
 * queues a SetRequest for each mapped name with a non-null value and reports success after the
 * batch succeeds. Names without a request id are skipped in both directions.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.R
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.extensions.request.ExtensionRequester
import com.telnevia.lib.gimbal.extensions.request.OnGetCallback
import com.telnevia.lib.gimbal.extensions.request.OnSetCallback
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

/**
 * Reads and writes cache entries by name ("userParam#N" or a Cache field name). Each name is sent
 * as the request id whose response updates that entry in the cache.
 */
@Keep
class ParamsRequester internal constructor(val device: GimbalDevice, private val cacheNames: List<String>) :
    ExtensionRequester<Map<String, Any?>, Map<String, Any?>?> {

    /**
     * Main-looper handler, so the delayed set success reaches the caller on the main thread
     * whichever thread the response came in on.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction, so Gimbal.instance must already hold a context. It is used only
     * to resolve the string resources compared in requestIdOf.
     */
    private val context: Context = Gimbal.instance.context

    override fun get(force: Boolean, callback: OnGetCallback<Map<String, Any?>>?) {
        // Same flow as BaseExtensionRequester: answer from the cache unless forced or incomplete.
        if (!force && hasCache()) {
            callback?.onSuccess(createParams())
            return
        }
        val requester = Gimbal.instance.getRequesterProvider(device).generalRequestBuilder
        // A name requestIdOf cannot map adds no request, but it still counts in the hasCache check
        // below.
        cacheNames.forEach { name ->
            requestIdOf(name)?.let { requester.addRequest(GetRequest(it)) }
        }
        requester.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: MutableList<ResponseEvent>) {
                // The batch can succeed without filling every name. With the user-param name for 7
                // plus an unmapped name, only request 1 is sent, so a forced get fails here unless
                // the unmapped entry was already cached.
                if (hasCache()) {
                    callback?.onSuccess(createParams())
                } else {
                    // Every failure, here and in set, carries the same message text, so callers
                    // cannot tell the cases apart.
                    callback?.onFail("普通失败")
                }
            }

            override fun onFail(responses: MutableList<ResponseEvent>?) {
                callback?.onFail("普通失败")
            }
        })
        // Runs the queued reads; results arrive through the callback set above.
        requester.buildAndExecGet()
    }

    override fun set(newData: Map<String, Any?>?, callback: OnSetCallback?) {
        val requester = Gimbal.instance.getRequesterProvider(device).generalRequestBuilder
        // A null or empty map queues nothing, yet the batch is still built and executed.
        newData?.forEach { (name, value) ->
            val requestId = requestIdOf(name)
            // Null values and unmapped names are dropped without notice, so a partial map writes
            // only the entries it can.
            if (requestId != null && value != null) {
                requester.addRequest(SetRequest(requestId, value))
            }
        }
        requester.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: MutableList<ResponseEvent>) {
                // As in BaseExtensionRequester, success is reported 150 ms later on the main thread.
                handler.postDelayed({ callback?.onSuccess() }, 150)
            }

            override fun onFail(responses: MutableList<ResponseEvent>?) {
                callback?.onFail("普通失败")
            }
        })
        requester.buildAndExecSet()
    }

    /**
     * True when every named entry has a value in the device cache.
     */
    fun hasCache(): Boolean {
        val cache = Gimbal.instance.getRealCache(device)
        // all() is true on an empty list, so an empty cacheNames always answers from the cache
        // with an empty map.
        return cacheNames.all { cache.getCell<Any>(it) != null }
    }

    /**
     * The named entries as they stand in the device cache.
     */
    fun createParams(): Map<String, Any?> {
        val cache = Gimbal.instance.getRealCache(device)
        // A new HashMap on each call, so its iteration order need not follow cacheNames.
        val params = HashMap<String, Any?>()
        // Names without a cached value are still keys, mapped to null.
        cacheNames.forEach { params[it] = cache.getCell<Any>(it) }
        return params
    }

    /**
     * The request id whose response Cache.updateCache stores under this name; null if none.
     */
    private fun requestIdOf(name: String): Int? {
        // Prefixed names never fall through to the resource names below, and the suffix must parse
        // as an integer.
        if (name.startsWith(Cache.USER_PARAM_CACHE_NAME_PREFIX)) {
            // Maps the suffix to a request id: the prefix plus 18 gives 10, and plus 16 gives 12.
            // A suffix missing from the table, such as 22, or a non-number gives null.
            return when (name.removePrefix(Cache.USER_PARAM_CACHE_NAME_PREFIX).toIntOrNull()) {
                7 -> 1
                8 -> 2
                9 -> 3
                10 -> 4
                11 -> 5
                12 -> 6
                13 -> 7
                14 -> 8
                15 -> 9
                18 -> 10
                19 -> 11
                16 -> 12
                17 -> 13
                20 -> 14
                21 -> 15
                23 -> 27
                35 -> 53
                36 -> 81
                37 -> 96
                38 -> 97
                39 -> 98
                40 -> 101
                41 -> 104
                else -> null
            }
        }
        // Compared with string-resource texts, which are looked up again on every call.
        return when (name) {
            context.getString(R.string.gcn_shootingScene) -> 61
            context.getString(R.string.gcn_carryingCapacity) -> 63
            context.getString(R.string.gcn_customMotorStrengths) -> 43
            else -> null
        }
    }
}
