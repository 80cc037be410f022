/*
 * Records one timestamp per shot file name between a start and a write, then writes them as a
 * single JSON object. Call start first: it sets the output path and the start time. Then call
 * recordShootTime once per shot, and finally writeToFile. Every public method is synchronized on
 * the object, so a write never sees a half-updated map. reset clears the time and the map but
 * keeps filePath, so a later write without a new start reuses the old path.
 */
package com.lansaren.android.utils

import java.io.File

/**
 * 雷达拍摄点时间工具类
 *
 * Key 为图片文件名（不含扩展名），Value 为记录时的 [System.currentTimeMillis]。
 *
 * - [start]：设置输出文件路径，记录开始时间并清空已有数据
 * - [reset]：清空开始时间与拍摄点数据
 * - [writeToFile]：写入文件后自动 [reset]
 */
object RadarTimeUtils {

    /** 开始时间（毫秒） */
    private var startTimeMillis: Long? = null

    /** 输出文件路径 */
    private var filePath: String? = null

    /**
     * 拍摄点信息缓存，Key 为图片文件名（不含扩展名），Value 为记录时的时间戳（毫秒）
     *
     * 例如：{"000000": 1741852924482, "Y000": 1741852924513}
     */
    private val shootTimestamps: MutableMap<String, Long> = mutableMapOf()


    /**
     * 记录拍摄点时间
     *
     * @param nameWithoutExt 图片文件名（不含扩展名，如 "000000"、"Y000"）
     */
    @Synchronized
    fun recordShootTime(nameWithoutExt: String) {
        // Recording the same name twice keeps only the later time.
        shootTimestamps[nameWithoutExt] = System.currentTimeMillis()
    }

    /**
     * 构建 JSON 字符串
     */
    private fun buildJsonString(): String {
        // With start 100 and entry "000000"→120, the result is
        // {"start_ts":100,"shoot_ts":{"000000":120}}. If start was never called, start_ts is 0.
        val shootTsJson = shootTimestamps.entries.joinToString(",") { "\"${it.key}\":${it.value}" }
        return """{"start_ts":${startTimeMillis ?: 0L},"shoot_ts":{$shootTsJson}}
        """.trimIndent()
    }

    /**
     * 重置状态，准备记录下一个拍摄点
     *
     * 不写入文件，仅重置内存中的计时数据。
     */
    @Synchronized
    fun reset() {
        startTimeMillis = null
        shootTimestamps.clear()
    }

    /**
     * 记录开始
     */
    @Synchronized
    fun start(scenePath: String?) {
        // If the path is null, writeToFile skips the file but still resets the data.
        filePath = scenePath
        startTimeMillis = System.currentTimeMillis()
        shootTimestamps.clear()
    }


    /**
     * 写入当前拍摄点数据到文件
     */
    @Synchronized
    fun writeToFile() {
        val jsonString = buildJsonString()

        filePath?.let { File(it).writeText(jsonString) }

        // Runs after the write, so the cleared data is never written.
        reset()
    }
}
