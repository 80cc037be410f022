/*
 * Tracks foreground and background transitions and crashes for the current process, and carries
 * them to the next launch through SPUtils and crash files. The init block runs on first access of
 * the object, reads and logs the times saved by the previous process, and collects earlier crash
 * files into tombstones. While the app is in background, a 5000 ms timer keeps writing the elapsed
 * time to inBackgroundTime, so a process killed there leaves its last known duration.
 * onEnterForeground removes that key.
 */
package com.lansaren.android

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.Tombstone
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.Timer
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * 运行记录器
 * 
 * 记录应用的前后台状态、崩溃等运行时信息
 */
object RsRecorder {
    /**
     * 上次进入前台前在后台停留的时长
     */
    var lastForegroundDuration: Long = 0
    
    /**
     * 上次进入后台时间
     */
    var backgroundEnterTime: Long = 0
    
    /**
     * 是否在前台
     */
    var inForeground: Boolean = false
    
    /**
     * 上次进入前台时间
     */
    var lastForegroundTime: Long = 0
    
    /**
     * 上次进入后台时间
     */
    var lastBackgroundTime: Long = 0
    
    /**
     * 后台计时器
     */
    private val backgroundTimer = Timer(5000)
    
    /**
     * 日期格式化
     */
    private val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    /**
     * 墓碑列表（崩溃记录）
     */
    var tombstones = mutableListOf<Tombstone>()

    /**
     * 是否冷启动（第一次启动）
     */
    var firstLaunch: Boolean = false

    /**
     * 最后进入前台时间
     */
    var foregroundStartTime: Long = 0

    /**
     * 最后进入后台时间
     */
    var backgroundStartTime: Long = 0

    /**
     * 最后在后台停留时间
     */
    var inBackgroundTime: Long = 0

    /**
     * 后台计数
     */
    var backgroundCount: Int = 0

    init {
        firstLaunch = true
        RsLog.logTrace("冷启动")
        backgroundTimer.setCallback(
            object : Timer.Callback {
                override fun onTick() {
                    if (inForeground) {
                        RsLog.logTrace("已经进入前台，后台计时要取消的")
                        return
                    }
                    // Measured from backgroundEnterTime, which onEnterBackground sets before
                    // starting the timer.
                    val dur = System.currentTimeMillis() - backgroundEnterTime
                    RsLog.logTrace("后台已停留 ${TimeRecorder.formatDuration(dur / 1000)}")
                    SPUtils.put("inBackgroundTime", dur)
                }
            }
        )

        foregroundStartTime = SPUtils.get("foregroundStartTime", 0L) as Long
        backgroundStartTime = SPUtils.get("backgroundStartTime", 0L) as Long
        inBackgroundTime = SPUtils.get("inBackgroundTime", 0L) as Long
        // Reset right after reading, so a saved duration is logged by only one launch.
        SPUtils.put("inBackgroundTime", 0L)
        if (foregroundStartTime > 0) {
            RsLog.logTrace("上次进入前台时间 ${dateFormat.format(Date(foregroundStartTime))}")
        }
        if (backgroundStartTime > 0) {
            RsLog.logTrace("上次进入后台时间 ${dateFormat.format(Date(backgroundStartTime))}")
        }
        if (inBackgroundTime > 0) {
            RsLog.logTrace("上次后台持续时间 ${TimeRecorder.formatDuration(inBackgroundTime / 1000)}")
        }
        val dir = File(RsBase.getApplication().filesDir, "tombstones")
        if (dir.exists()) {
            // Files are only listed; nothing here deletes them, so the same files are listed at
            // each launch.
            dir.listFiles()?.forEach { file ->
                val time = file.lastModified()
                RsLog.logTrace("发现崩溃日志,发生时间 ${dateFormat.format(Date(time))}")
                tombstones.add(Tombstone(file.absolutePath, time))
            }
        }
    }

    /**
     * 进入后台
     * 
     * 开始后台计时，记录进入后台时间
     */
    fun onEnterBackground() {
        inForeground = false
        // Counts background entries since process start; the count is not saved.
        backgroundCount++
        backgroundEnterTime = System.currentTimeMillis()
        RsLog.logTrace("进入后台，第 $backgroundCount 次")
        backgroundTimer.start()
        lastBackgroundTime = System.currentTimeMillis()
        SPUtils.put("backgroundStartTime", lastBackgroundTime)
    }

    /**
     * 发生崩溃
     * 
     * 记录崩溃异常，保存到 tombstones 目录
     * 
     * @param throwable 异常对象
     */
    fun onCrashHappen(throwable: Throwable) {
        runLoggedSafely {
            val time = System.currentTimeMillis()
            val dir = File(RsBase.getApplication().filesDir, "tombstones")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val msg = android.util.Log.getStackTraceString(throwable)
            // The file name crash_<millis> matches the time logged below, and the file's
            // last-modified time is what the next init reports.
            FileUtils2.writeTextToFile(msg, dir.absolutePath, "crash_$time")
            RsLog.logTrace("crashHappen $time")
        }
    }

    /**
     * 进入前台
     * 
     * 停止后台计时，记录进入前台时间
     */
    fun onEnterForeground() {
        inForeground = true
        // Despite its name, this holds the time spent in background. Before any onEnterBackground,
        // backgroundEnterTime is 0, so the difference equals the current epoch time in
        // milliseconds and exceeds the threshold below, giving the plain message.
        lastForegroundDuration = System.currentTimeMillis() - backgroundEnterTime
        if (lastForegroundDuration > 1699172821) {
            RsLog.logTrace("进入前台")
        } else {
            RsLog.logTrace(
                "进入前台，在后台时间 ${TimeRecorder.formatDuration(lastForegroundDuration / 1000)}"
            )
        }
        backgroundTimer.stop()
        lastForegroundTime = System.currentTimeMillis()
        SPUtils.put("foregroundStartTime", lastForegroundTime)
        // Removing the key makes the next launch read 0, so only a background stay that never
        // returned to foreground is reported.
        SPUtils.remove("inBackgroundTime")
    }
}
