/*
 * Turns a notification timestamp in seconds into relative display text, choosing the form by
 * comparing it with now and with midnights from getMillisOfDayAt.
 */
package com.lansaren.dimensionplus.utils

import android.annotation.SuppressLint
import com.lansaren.android.getAppString
import com.lansaren.dimensionplus.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object NotificationTimeHelper {
    // 返回相对今天 day 天、hour 点整的 Millis 数值
    fun getMillisOfDayAt(day: Int, hour: Int): Long {
        // Shifts now by day days, then zeroes minutes and below, so (-1, 0) gives yesterday's
        // midnight.
        val C = Calendar.getInstance()
        C.add(Calendar.DAY_OF_MONTH, day)
        C[Calendar.HOUR_OF_DAY] = hour
        C[Calendar.SECOND] = 0
        C[Calendar.MINUTE] = 0
        C[Calendar.MILLISECOND] = 0
        return C.timeInMillis
    }

    // 消息时间处理
    @SuppressLint("SimpleDateFormat")
    fun formatNotificationTime(time: Long): String {
        // 1.5 分钟以内：刚刚
        // 2.当天内：09:45
        // 3.昨天内：昨天 09:45
        // 4.昨天以前：2020-01-23 09:45
        if (time == 0L) return ""
        val timeMillis = time * 1000
        return when {
            // Branches are tested in order: a stamp under five minutes old wins first, future
            // times included; at 10:00 a 09:57 stamp reads as just now.
            System.currentTimeMillis() - timeMillis < 5 * 60 * 1000 -> getAppString(R.string.rs_text_just_before)
            timeMillis > getMillisOfDayAt(0, 0) -> SimpleDateFormat("HH:mm").format(Date(timeMillis))
            // The comparisons are strict, so a stamp exactly at today's midnight lands here as
            // yesterday.
            timeMillis > getMillisOfDayAt(-1, 0) -> getAppString(R.string.rs_text_yesterday) + " " + SimpleDateFormat("HH:mm").format(Date(timeMillis))
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(timeMillis))
        }
    }
}
