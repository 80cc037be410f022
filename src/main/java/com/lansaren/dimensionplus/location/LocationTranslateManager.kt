/*
 * Converts the latitude and longitude of location items through a remote coordinate-translation
 * web service and writes the converted values back into each item. translateLocations checks
 * element types and hands off to translateInBatches, which fetches the key pair once, splits items
 * into groups of ten and calls requestTranslation for each group. requestTranslation signs the
 * query with calculateSignature, performs a blocking HTTPS GET and passes the body to
 * parseTranslationResponse. Every stage reports failure by throwing, so a failure in any batch
 * discards the results of earlier batches, and all entry points block and must run off the main
 * thread.
 */
package com.lansaren.dimensionplus.location

import androidx.annotation.WorkerThread

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.rtk.bdxt.model.RtkLocationItem

import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * @desc 位置信息转换管理器（使用腾讯地图API）
 */
object LocationTranslateManager {

    /**
     * 调用腾讯地图API转换单批坐标
     * 
     * @param locationsParam GPS坐标字符串，格式："纬度,经度;纬度,经度;..."
     * @param ak 腾讯地图AK
     * @param sk 腾讯地图SK
     * @param items 当前批次对应的原始位置项
     * @return 转换后的位置列表
     */
    @WorkerThread
    fun requestTranslation(
        locationsParam: String,
        ak: String,
        sk: String,
        items: List<RtkLocationItem>
    ): List<RtkLocationItem> {
        // The signature is computed over this path and the params map, while the URL is built
        // separately from path segments and query parameters; both must carry the same path and
        // the same key, locations and type values, or the signature no longer matches the request
        // actually sent.
        val path = "/ws/coord/v1/translate"
        val type = "1"

        val params = mapOf(
            "key" to ak,
            "locations" to locationsParam,
            "type" to type
        )
        val sig = calculateSignature(path, params, sk)

        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val httpUrl = HttpUrl.Builder()
            .scheme("https")
            .host("apis.map.qq.com")
            .addPathSegment("ws")
            .addPathSegment("coord")
            .addPathSegment("v1")
            .addPathSegment("translate")
            .addQueryParameter("key", ak)
            .addQueryParameter("locations", locationsParam)
            .addQueryParameter("type", type)
            .addQueryParameter("sig", sig)
            .build()

        val request = Request.Builder()
            .url(httpUrl)
            .get()
            .build()

        RsLog.I("LocationTranslateManager Calling Tencent map API: $httpUrl")

        // execute() blocks the calling thread until a response arrives or a 30-second timeout
        // elapses; a network failure surfaces as an IOException rather than RsException.
        val response = client.newCall(request).execute()
        val responseBody = response.body()?.string()

        // A non-2xx status or an empty body becomes RsException; an HTTP 200 carrying an error
        // status inside the JSON is left for parseTranslationResponse to detect.
        if (!response.isSuccessful || responseBody.isNullOrEmpty()) {
            throw RsException(-10000, "Tencent map API failed: ${response.code()} - ${response.message()}")
        }

        RsLog.I("LocationTranslateManager Tencent map API response: $responseBody")
        return parseTranslationResponse(responseBody, items)
    }

    /**
     * 分批转换坐标（最多10个点/批）
     * 
     * @param items 原始位置请求项
     * @return 转换后的位置列表
     */
    @WorkerThread
    fun translateInBatches(items: List<RtkLocationItem>): List<RtkLocationItem> {
        // An empty list returns before credentials are fetched, so no config lookup or network
        // call happens.
        if (items.isEmpty()) return items

        // Credentials are read once and reused for every batch.
        val (ak, sk) = fetchCredentials()

        val finalList = mutableListOf<RtkLocationItem>()
        // Each chunk holds at most ten items: 23 items give chunks of 10, 10 and 3, and thus three
        // requests. Results are appended in chunk order, so the output keeps the input order.
        items.chunked(10).forEach { batch ->
            val locationsParam = buildString {
                batch.forEachIndexed { index, item ->
                    if (index > 0) append(";")
                    // Builds latitude,longitude pairs separated by semicolons; two items give a
                    // string like "39.9,116.3;31.2,121.4".
                    append("${item.latitude},${item.longitude}")
                }
            }

            if (locationsParam.isNotEmpty()) {
                finalList.addAll(requestTranslation(locationsParam, ak, sk, batch))
            } else {
                finalList.addAll(batch)
            }
        }
        return finalList
    }

    /**
     * 获取腾讯地图API凭证
     * 
     * @return Pair(AK, SK)
     */
    @WorkerThread
    fun fetchCredentials(): Pair<String, String> {
        // A missing config is turned into RsException, so callers get an exception rather than a
        // null pair.
        val rtkConfig = CaptureGlobal.getRtkConfig(DeviceType.GALOIS)
            ?: throw RsException(-10000, "Failed to get Tencent map API credentials from upload token")
        RsLog.I("LocationTranslateManager RTK Config: ak=${rtkConfig.ak}")
        return rtkConfig.ak to rtkConfig.sk
    }

    /**
     * 计算腾讯地图API签名
     * 
     * @param path URL路径
     * @param params 请求参数
     * @param sk SK
     * @return 签名字符串
     */
    fun calculateSignature(path: String, params: Map<String, String>, sk: String): String {
        // toSortedMap orders keys by natural string order, so the three keys always come out as
        // key, locations, type whatever the map order; for example, key=A&locations=1,2&type=1.
        // Values go in raw, not URL-encoded.
        val sortedParams = params.toSortedMap().map { "${it.key}=${it.value}" }.joinToString("&")
        // The secret key is appended directly after the query string, with no separator, before
        // hashing.
        val signStr = "$path?$sortedParams$sk"
        RsLog.I("LocationTranslateManager Signature string: $path?$sortedParams")
        // The MD5 digest is rendered as lowercase hex with two digits per byte, giving a
        // 32-character signature.
        return MessageDigest.getInstance("MD5")
            .digest(signStr.toByteArray())
            .joinToString("") { "%02x".format(it) }
            .also { RsLog.I("LocationTranslateManager Calculated signature: $it") }
    }

    /**
     * 解析腾讯地图API响应
     * 
     * @param responseBody 响应体
     * @param items 原始位置项
     * @return 转换后的位置列表
     */
    fun parseTranslationResponse(responseBody: String, items: List<RtkLocationItem>): List<RtkLocationItem> {
        val jsonObject = Gson().fromJson(responseBody, JsonObject::class.java)
        // A non-zero status is an error reported by the service even though HTTP succeeded; the
        // message field, if present, is carried into the exception.
        val status = jsonObject["status"].asInt
        if (status != 0) {
            throw RsException(-10000, "Tencent map API error: ${jsonObject["message"]?.asString}")
        }

        val locations = jsonObject.getAsJsonArray("locations")
        val resultList = mutableListOf<RtkLocationItem>()

        // Results are matched to items by position, so the n-th returned location updates the n-th
        // item; if fewer locations come back than there are items, the trailing items are returned
        // unchanged.
        items.forEachIndexed { index, item ->
            if (index < locations.size()) {
                val locationObj = locations[index].asJsonObject
                val lng = locationObj["lng"].asDouble
                val lat = locationObj["lat"].asDouble
                // Items are mutated in place, so the caller's own list also sees the converted
                // coordinates, and the returned list holds the same instances.
                item.originalData.longitude = lng
                item.originalData.latitude = lat
                RsLog.I("LocationTranslateManager Converted location for scan ${item.scanId}: original(${item.longitude}, ${item.latitude}) -> converted($lng, $lat)")
            }
            resultList.add(item)
        }
        return resultList
    }

    /**
     * 转换位置列表坐标（主入口）
     * 
     * @param locationItems 原始位置列表
     * @return 转换后的位置列表
     */
    @WorkerThread
    fun translateLocations(locationItems: List<Any>): List<Any> {
        // 类型安全：验证每个元素都是 RtkLocationItem
        val typedItems = locationItems.mapNotNull { it as? RtkLocationItem }
        // mapNotNull drops every element that is not an RtkLocationItem, nulls included, so a
        // shorter typed list means at least one foreign element was present; the whole call then
        // fails rather than translating a subset.
        if (typedItems.size != locationItems.size) {
            throw RsException(-10000, "translateLocations: Invalid item types in list")
        }
        return translateInBatches(typedItems)
    }
}
