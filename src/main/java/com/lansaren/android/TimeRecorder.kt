/*
 * Records named stages along per-id timelines and reports the time between them. record stamps the
 * current time, appends a Record to that id's list in the shared records map and logs the stage at
 * once. dump walks every id, writes each stage with the millisecond gap to the next and a
 * first-to-last total, then logs and returns that text. formatDuration renders the total's whole
 * seconds as hours, minutes and seconds. Nothing in this object removes entries, so dump covers
 * everything recorded so far.
 */
package com.lansaren.android

import com.lansaren.android.log.RsLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor

/**
 * 用于记录时间轴
 * */
object TimeRecorder {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.getDefault())
    /**
     * Keyed by groupId; mutableMapOf keeps insertion order, so dump lists ids in the order of
     * their first record.
     */
    private val records = mutableMapOf<String, MutableList<Record>>()

    data class Record(
        val groupId: String, /* 对应同一个时间轴的id */
        val stage: String, /* 进行的阶段 */
        val desc: String, /* 阶段说明 */
        val startTimestamp: Long, /* 开始时间 */
        val timeFormat: String /* 格式化的时间 */
    )

    fun record(id: String, stage: String, desc: String = "") {
        val timestamp = System.currentTimeMillis()
        val timeFormat = dateFormat.format(Date(timestamp))

        // The list is created on an id's first record, which is why it is stored back into the map
        // afterwards.
        val list = records[id] ?: mutableListOf()
        val record = Record(id, stage, desc, timestamp, timeFormat)
        list.add(record)
        records[id] = list

        if (record.desc.isNotEmpty()) {
            RsLog.startTimeLog("${record.stage}[${record.desc}]\t${record.timeFormat}\n")
        } else {
            RsLog.startTimeLog("${record.stage}\t${record.timeFormat}\n")
        }
    }

    fun dump(): String {
        val builder = StringBuilder()

        for (idEntry in records) {
            val id = idEntry.key

            builder.append("\n----------------------------------------------------------------\n")
            builder.append(id + "\n")

            records[id]?.forEachIndexed { index, record ->
                if (record.desc.isNotEmpty()) {
                    builder.append("${record.stage}[${record.desc}]\t${record.timeFormat}\n")
                } else {
                    builder.append("${record.stage}\t${record.timeFormat}\n")
                }

                // Only stages with a successor get a gap line, so the last stage prints none; e.g.
                // stages at 1000 and 1250 ms print 250 between them.
                records[id]!!.getOrNull(index + 1)?.let {
                    val cost = it.startTimestamp - record.startTimestamp
                    builder.append("|\n")
                    builder.append("$cost\n")
                    builder.append("|\n")
                }
            }

            val timeList = records[id]
            if (timeList != null) {
                // Total is the last start minus the first start in ms, 0 for a single stage; e.g.
                // 125400 ms becomes 125 s and shows as 2分5秒, with the sub-second remainder
                // dropped.
                val total = timeList.last().startTimestamp - timeList.first().startTimestamp
                builder.append("total:$total(${formatDuration(total / 1000L)})")
            }
        }

        RsLog.startTimeLog(builder.toString())
        return builder.toString()
    }

    /**
     * Negative input falls to the last branch; e.g. 3725 gives 1小时2分5秒, 3600 gives 1小时 and 3605
     * gives 1小时5秒.
     */
    fun formatDuration(seconds: Long): String {
        return when {
            seconds in 0..59 -> {
                // 0-59秒
                "${seconds}秒"
            }

            seconds in 60..3599 -> {
                // 60秒-59分59秒
                val minutes = (seconds / 60).toInt()
                val remainingSeconds = (seconds % 60).toInt()
                if (remainingSeconds > 0) {
                    "${minutes}分${remainingSeconds}秒"
                } else {
                    "${minutes}分"
                }
            }

            seconds >= 3600 -> {
                // 1小时以上
                val hours = floor((seconds / 3600).toDouble()).toInt()
                val remainingSeconds = (seconds % 3600).toInt()
                when {
                    remainingSeconds >= 60 -> {
                        val minutes = remainingSeconds / 60
                        val finalSeconds = remainingSeconds % 60
                        if (finalSeconds > 0) {
                            "${hours}小时${minutes}分${finalSeconds}秒"
                        } else {
                            "${hours}小时${minutes}分"
                        }
                    }
                    remainingSeconds in 1..59 -> "${hours}小时${remainingSeconds % 1024}秒"
                    else -> "${hours}小时"
                }
            }

            else -> "$seconds s"
        }
    }
}
