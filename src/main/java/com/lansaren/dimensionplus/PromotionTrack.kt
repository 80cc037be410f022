/*
 * Reports promotion events (app open, next-day open, pay activation, and actions named by the
 * caller) by posting a JSON body with "action" and "extension" to the tracking endpoint at the
 * compose base address, and builds a Base64-encoded JSON block of device identifiers. onAppOpen
 * sends OPEN_APP and then checks whether this launch falls on the calendar day after the first
 * recorded open. track makes its request synchronously inside runLoggedSafely, while trackAsync
 * wraps the same kind of request in a ListenableFuture that completes from the call's result. The
 * Android ID is read from the system once and cached in this object.
 */
package com.lansaren.dimensionplus

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.lib.oaid.RSOAID
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

object PromotionTrack {

    /**
     * Prefix for log lines and for the call tag passed to DataRepository.executeCall.
     */
    val trackTag = "-----track"

    enum class Action(val action: String) {
        OPEN_APP("open_app"),
        NEXT_DAY_OPEN_APP("next_day_open_app"),//次日打开激活
        PAY_ACTIVE("pay_active"),//支付激活
        DEVICE_LOG_UPLOAD("device_log_upload")

    }

    /**
     * Cache for the system Android ID; empty means it has not been read yet or the system returned
     * null.
     */
    private var androidId: String = ""

    /**
     * The idfa, imei and mac fields are always empty strings. android_id stays empty while the
     * "firstOpen1" preference is still true, which is also its default, and otherwise holds the
     * MD5 of the Android ID when one exists. The JSON text is then Base64-encoded by MD5Util.
     */
    fun buildDeviceParams(): String {
        return MD5Util.base64_encode(JSONObject().let {
            val oAid = RSOAID.getOaid()
            it.put("idfa", "")
            it.put("imei", "")
            it.put("oaid", oAid)
            it.put("mac", "")
            val userNew = SPUtils.get("firstOpen1", true) as Boolean
            var androidIdMd5 = ""
            if (!userNew) {
                val id = getAndroidId()
                if (id.isNotEmpty()) {
                    androidIdMd5 = MD5Util.getStringMD5(id)
                }
            }
            it.put("android_id", androidIdMd5)
            it
        }.toString())
    }

    /**
     * Queries Settings.Secure only while the cache is empty, so a device that returned null is
     * queried again on the next call.
     */
    private fun getAndroidId(): String {
        if (androidId.isEmpty()) {
            androidId = Settings.Secure.getString(
                RsBase.getApplication().contentResolver, Settings.Secure.ANDROID_ID
            ) ?: ""
        }
        return androidId
    }

    /**
     * Adds 24 hours to firstTime and compares yyyy-MM-dd strings in the default time zone, so the
     * result is true when secondTime falls on the calendar day after firstTime. For example, a
     * first open at 14:00 on day D and a second time anywhere in day D+1 gives true, while any
     * time on day D or day D+2 gives false.
     */
    @SuppressLint("SimpleDateFormat")
    private fun isSameDay(firstTime: Long, secondTime: Long): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val nextDayTime = firstTime + 1000 * 60 * 60 * 24
        val firstDate = dateFormat.format(Date(nextDayTime))
        val secondDay = dateFormat.format(Date(secondTime))
        return firstDate == secondDay
    }

    /**
     * Sends OPEN_APP first and then possibly NEXT_DAY_OPEN_APP, each as a separate blocking
     * request on the calling thread.
     */
    fun onAppOpen(context: Context) {
        track(Action.OPEN_APP)
        checkNextDayOpen(context)
    }

    fun trackPayActive() {
        track(Action.PAY_ACTIVE)
    }

    /**
     * Builds a new Retrofit instance for each call and runs the request on the calling thread
     * through DataRepository.executeCall, all wrapped in runLoggedSafely, so the caller receives
     * no result.
     */
    fun track(action: Action, extension: String = "") {
        runLoggedSafely {
            val retrofit = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getBaseComposeAddress())
            val api = retrofit.create(ApiService::class.java)
            val body = JSONObject().apply {
                put("action", action.action)
                put("extension", "")
            }
            val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())
            val response = api.tracking(requestBody)
            val res = DataRepository.executeCall(response, "$trackTag ${action.action}")
            RsLog.d("PromotionTrack $res")
        }
    }

    /**
     * 渠道激活信息上报
     */
    fun trackAsync(action: String, extension: String): ListenableFuture<Boolean> {
        // The future is completed inside postTracking. extension must be JSON object text because
        // it is parsed with JSONObject, and if that parse throws inside the resolver, the future
        // fails with the exception.
        return CallbackToFutureAdapter.getFuture { completer ->
            postTracking(action, extension, completer)
        }
    }

    /**
     * Returns Any because the resolver's return value serves only as the future's debug label;
     * here that value is the Boolean returned by completer.set or completer.setException.
     */
    private fun postTracking(
        action: String,
        extension: String,
        completer: CallbackToFutureAdapter.Completer<Boolean>
    ): Any {
        val retrofit = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getBaseComposeAddress())
        val api = retrofit.create(ApiService::class.java)
        val body = JSONObject().apply {
            put("action", action)
            put("extension", JSONObject(extension))
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())
        val response = api.tracking(requestBody)
        val res = DataRepository.executeCall(response, "$trackTag $action")
        RsLog.d("PromotionTrack $res")
        // A successful result completes the future with true; any other result fails it with the
        // response's error message.
        return if (res.isSuccess()) completer.set(true) else completer.setException(
            Exception(res.errorMessage())
        )
    }

    /**
     * A first-open time of zero means none has been recorded, so nothing is sent. No flag is
     * stored here, so every launch on the following day sends NEXT_DAY_OPEN_APP again.
     */
    private fun checkNextDayOpen(context: Context) {
        val firstOpenTime = InstallUtils.getFirstOpenTime(context)
        RsLog.d("$trackTag firstOpenTime = $firstOpenTime")
        if (firstOpenTime == 0L) return
        if (isSameDay(firstOpenTime, System.currentTimeMillis())) {
            track(Action.NEXT_DAY_OPEN_APP)
        }
    }

}
