/*
 * Fetches control configuration over HTTP and mirrors it into an MMKV store. requestConfig first
 * resets the store if the debug flag differs from the stored one. It then reads the locally
 * recorded featureVersion map and posts a body with the stored version, the non-empty user and org
 * conditions and that map. The request runs on the IO scheduler and the response is handled on the
 * main thread. Each path, including a null context, failure codes and exceptions, ends by calling
 * the callback's onComplete.
 */
package com.ke.control.http

import android.app.Application
import android.content.Context
import com.google.gson.JsonObject
import com.ke.control.LJCloudConfigManager
import com.ke.shadow.common.http.SdkShadowApi
import com.ke.shadow.common.http.bean.HttpHeader
import com.ke.shadow.common.http.bean.HttpParam
import com.ke.shadow.common.http.bean.HttpResponse
import com.cydetec.common.utils.base.LogUtil
import com.cydetec.common.utils.json.JsonTools
import com.tencent.mmkv.MMKV
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LJCloudControlApi {

    private fun checkControlEnv (mmkv: MMKV?,isControlEnv : Boolean){
        try {
            // decodeBool defaults to false, so a store that has never been written matches a
            // release config and is kept. A switch between debug and release wipes every key, so
            // the next request sends version "0".
            if (mmkv?.decodeBool("controlEnv",false) == isControlEnv){
                return
            }
            mmkv?.clearAll()
            mmkv?.encode("controlEnv",isControlEnv)
        }catch (e : Exception){
            LogUtil.e(className, "check control env exception", e)
        }
    }

    private fun clearConfig(mmkv: MMKV?){
        try {
            // Keeps only featureVersion across the wipe: it is read first, then written back after
            // clearAll.
            val recordFeatureVersion = mmkv?.decodeString("featureVersion", "{}")
            mmkv?.clearAll()
            mmkv?.encode("featureVersion", recordFeatureVersion)
        }catch (e : Exception){
            LogUtil.e(className, "clear config exception", e)
        }
    }

    fun requestConfig (context: Context?,mmkv: MMKV?,header:HttpHeader, config: HttpParam,
                       callBack:LJCloudConfigManager.CloudConfigCallBack) {

        if (context == null){
            callBack.onComplete()
            return
        }
        checkControlEnv(mmkv,config.isDebug)
        var recordFeatureVersion = HashMap<String,Any?>()
        //记录本地featureVersion，随请求发送，并与接口返回的featureVersion合并
        try {
            // On a decode failure the map stays empty, so the request still goes out with an empty
            // featureVersion.
            recordFeatureVersion = JsonTools.fromJson<java.util.HashMap<String, Any?>>(mmkv?.decodeString("featureVersion", "{}"), java.util.HashMap::class.java)
        }catch (e : Exception){
             LogUtil.e(className, "decode feature version exception",e)
        }

        SdkShadowApi.createService(Application(), LJCloudControlApiService::class.java,header, config.isDebug)
                .getConfig(SdkShadowApi.createRequestBody(buildRequestBody(config, mmkv,recordFeatureVersion)))
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<HttpResponse<java.util.HashMap<String, JsonObject>>>() {
                    override fun onSuccess(value: HttpResponse<java.util.HashMap<String, JsonObject>>?) {
                        if (value == null) {
                            callBack.onComplete()
                            return
                        }
                        try {
                            // Code 0 stores the version and then clears all config except
                            // featureVersion. Code 200 stores the version and merges the data. Any
                            // other code only logs.
                            when (value.error_code) {
                                0 -> {
                                    //这里要更新version，再删除
                                    mmkv?.encode("version", value.version ?: 0L)
                                    clearConfig(mmkv)
                                    callBack.onComplete()
                                }
                                200 -> {
                                    //更新version，使下一次使用新的version请求
                                    mmkv?.encode("version", value.version ?: 0L)

                                    if (value.data.isNullOrEmpty()) {
                                        callBack.onComplete()
                                        return
                                    }
                                    for (item in value.data!!) {
                                        // Empty JSON objects are skipped, so they never overwrite
                                        // or remove a stored key.
                                        if (item.value.size() <= 0) continue
                                        //特殊存储featureVersion
                                        if (item.key == "featureVersion"){
                                            // Server entries are merged into the local map, and
                                            // the server wins on equal keys. For example, local
                                            // {a:1} and server {a:3,b:2} give {a:3,b:2}, which is
                                            // saved as one JSON string.
                                            for (i in item.value.entrySet()){
                                                recordFeatureVersion!![i.key] = i.value
                                            }
                                            mmkv?.encode(item.key, JsonTools.toJson(recordFeatureVersion))
                                            continue
                                        }
                                        //填充settins的key-value
                                        if (item.value.has("status")){
                                            // asInt throws on a non-numeric status. The catch
                                            // below then handles it like any other parse failure.
                                            val status = item.value.get("status")
                                            if ( status.asInt == -1 ){
                                                //status = -1 时清理本地数据
                                                if (mmkv != null && mmkv.containsKey(item.key)){
                                                    mmkv.remove(item.key)
                                                }
                                                continue
                                            }
                                        }
                                        // Each remaining key is stored as the JSON text of its
                                        // whole object, status field included.
                                        mmkv?.encode(item.key, JsonTools.toJson(item.value))
                                    }
                                    callBack.onComplete()
                                }
                                else -> {
                                    LogUtil.w(className, "get control config is failed,code:${value.error_code},msg:${value.error_msg}")
                                    callBack.onComplete()
                                }
                            }
                        }catch (e : Exception){
                            LogUtil.e(className, "get control config exception", e)
                            // Dropping both keys makes the next request send version "0" and an
                            // empty featureVersion map.
                            mmkv?.remove("version")
                            mmkv?.remove("featureVersion")
                            callBack.onComplete()
                        }
                    }

                    override fun onError(error: Throwable) {
                        LogUtil.e(className, "get control config exception", error)
                        callBack.onComplete()
                    }
                })

    }

    private fun buildConditions(param: HttpParam, mmkv: MMKV?): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        // Version is stored as a Long but sent as a string; a missing value gives "0".
        map["version"] = (mmkv?.decodeLong("version", 0) ?: 0).toString()
        // Null or empty fields are left out of the conditions entirely.
        param.cityId?.let { if (it.isNotEmpty()) map["cityId"] = it }
        param.userId?.let { if (it.isNotEmpty()) map["userId"] = it }
        param.orgCode?.let { if (it.isNotEmpty()) map["orgCode"] = it }
        param.companyCode?.let { if (it.isNotEmpty()) map["companyCode"] = it }
        param.regionCode?.let { if (it.isNotEmpty()) map["regionCode"] = it }
        param.positionCode?.let { if (it.isNotEmpty()) map["positionCode"] = it }
        return map
    }

    /**
     * The resulting shape is {formData: {conditions, list, featureVersion}}.
     */
    private fun buildRequestBody(param: HttpParam, mmkv: MMKV?,recordFeatureVersion : HashMap<String,Any?>?): HashMap<String, Any?> {
        val formMap = HashMap<String, Any?>()
        formMap["conditions"] = buildConditions(param, mmkv)
        formMap["list"] = buildListParam()
        formMap["featureVersion"] = recordFeatureVersion
        val bodyMap = HashMap<String, Any?>()
        bodyMap["formData"] = formMap
        return bodyMap
    }

    private fun buildListParam(): List<java.util.HashMap<String, String>> {
        // The list is always sent empty.
        return emptyList()
    }

    companion object{

        private val className: String = LJCloudControlApi::class.java.name
        /**
         * Shared single instance, created on first access under synchronized initialization.
         */
        val instance : LJCloudControlApi by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LJCloudControlApi()
        }

    }
}
