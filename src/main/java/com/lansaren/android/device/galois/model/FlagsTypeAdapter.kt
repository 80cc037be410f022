/*
 * Gson deserializer for Flags that yields null for null, array or unparseable input and otherwise
 * parses the object normally.
 */
package com.lansaren.android.device.galois.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FlagsTypeAdapter : JsonDeserializer<Flags> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Flags? {
        if (json == null || json.isJsonNull) return null; // 处理null值

        // An array-shaped Flags value is dropped rather than mapped.
        if (json.isJsonArray) {
            return null; // 这里选择返回null，忽略数组
        }

        // Any exception from the nested parse is swallowed and null is returned.
        try {
            return context?.deserialize(json, Flags::class.java)
        } catch (e: Exception) {
            // 解析失败时返回null
        }
        return null
    }
}
