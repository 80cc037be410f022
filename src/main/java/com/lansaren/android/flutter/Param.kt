/*
 * Pulls the "data" object out of an argument's JSON and parses it into the requested class.
 */
package com.lansaren.android.flutter

import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.toJson
import org.json.JSONObject

@Throws(Exception::class)
fun <T> parseParam(arg: Any, clazz: Class<T>): T {
    val argsJSON = arg.toJson()
    val dataJSON = JSONObject(argsJSON).optJSONObject("data")?.toString()
    // A missing key or a non-object value gives null and fails here, while "{}" passes.
    if (dataJSON.isNullOrEmpty()) throw Exception("data param is null or empty")
    return JsonUtil.fromJson(dataJSON, clazz) ?: throw Exception("parse Param null")
}
