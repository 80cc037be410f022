package com.lansaren.dimensionplus.net.cache

import androidx.annotation.Keep
import com.google.gson.Gson
import com.lansaren.android.manage.project.ProjectsDataResult

/**
 * 数据序列化工具类
 */
@Keep
object DataSerializer {
    /**
     * One shared Gson instance serves both directions, so serialize and deserialize use the same
     * default field mapping.
     */
    private val gson = Gson()

    /**
     * 将 ProjectsDataResult 对象序列化为 JSON 字符串
     */
    fun serialize(result: ProjectsDataResult): String {
        return gson.toJson(result)
    }

    /**
     * 将 JSON 字符串反序列化为 ProjectsDataResult 对象
     */
    fun deserialize(json: String): ProjectsDataResult {
        // Gson throws on malformed JSON, so callers must catch it.
        return gson.fromJson(json, ProjectsDataResult::class.java)
    }
}
