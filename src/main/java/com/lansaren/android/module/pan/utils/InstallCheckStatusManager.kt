/*
 * Remembers, per user, that an install check was passed today. The record is stored through
 * SPUtils under "install_check_time_" plus the user id, as the millisecond time of the first pass
 * that day. markUserPassedToday writes it and hasUserPassedToday reads it back, and both use
 * isSameDay to compare it with the current time by local calendar date, so a pass stops counting
 * at local midnight, not 24 hours later. A null or empty id is never stored and always reads as
 * not passed.
 */
package com.lansaren.android.module.pan.utils

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.SPUtils
import com.tencent.matrix.trace.core.AppMethodBeat
import java.util.Calendar
import java.util.TimeZone

object InstallCheckStatusManager {
    /**
     * 判断该用户今天是否已经通过安装检查校验
     */
    fun hasUserPassedToday(userId: String?): Boolean {
        AppMethodBeat.i(132391)
        if (userId.isNullOrEmpty()) {
            RsLog.I("InstallCheckStatusManager hasUserPassedToday: userId is blank, return false")
            AppMethodBeat.o(132391)
            return false
        }
        val key = "install_check_time_$userId"
        // 0L marks a missing record; the cast expects the Long that markUserPassedToday stores.
        val lastTime = SPUtils.get(key, 0L) as Long
        if (lastTime == 0L) {
            RsLog.I("InstallCheckStatusManager hasUserPassedToday: userId=$userId, no record, return false")
            AppMethodBeat.o(132391)
            return false
        }
        // Example: a pass stored at 23:50 and checked at 00:10 the next day returns false, even
        // though only 20 minutes have passed.
        val isSameDay = isSameDay(lastTime, System.currentTimeMillis())
        RsLog.I("InstallCheckStatusManager hasUserPassedToday: userId=$userId, lastTime=$lastTime, isSameDay=$isSameDay")
        AppMethodBeat.o(132391)
        return isSameDay
    }

    /**
     * 判断两个时间戳是否在同一天
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        AppMethodBeat.i(132399)
        // Both calendars use the device's current zone, so a stored time is judged by today's
        // local date; changing the zone can move it to a different day.
        val tz = TimeZone.getDefault()
        val cal1 = Calendar.getInstance(tz)
        cal1.timeInMillis = time1
        val cal2 = Calendar.getInstance(tz)
        cal2.timeInMillis = time2
        // DAY_OF_YEAR alone is not enough, because 1 January of two different years both give day
        // 1; comparing YEAR as well separates them.
        val result = cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
        AppMethodBeat.o(132399)
        return result
    }

    /**
     * 记录该用户今天已通过安装检查
     */
    fun markUserPassedToday(userId: String?) {
        AppMethodBeat.i(132376)
        if (userId.isNullOrEmpty()) {
            RsLog.I("InstallCheckStatusManager markUserPassedToday: userId is blank")
            AppMethodBeat.o(132376)
            return
        }
        val key = "install_check_time_$userId"
        // With no record the 0L default falls on a date long past, never today, so the first pass
        // of a day is always written.
        val lastTime = SPUtils.get(key, 0L) as Long
        val now = System.currentTimeMillis()
        // Keeps the earliest pass time of the day, so later calls on the same day leave the stored
        // value unchanged.
        if (isSameDay(lastTime, now)) {
            // 已经记录过
            AppMethodBeat.o(132376)
            return
        }
        SPUtils.put(key, now)
        RsLog.I("InstallCheckStatusManager markUserPassedToday: userId=$userId, time=$now")
        AppMethodBeat.o(132376)
    }
}
