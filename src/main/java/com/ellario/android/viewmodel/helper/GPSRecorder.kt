/*
 * Appends one line per timer tick to gps.txt in the project folder, holding the location, magnet
 * azimuth and a record flag, and later moves that file into a scan folder or deletes it. The Timer
 * hands each sample to a dedicated HandlerThread, so all file work (old-file cleanup, appends, the
 * move) runs in posting order on that one thread. Call startRecord first, beginRecording to flag
 * the next written line, and stopRecord to finish.
 */
package com.ellario.android.viewmodel.helper

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.HandlerThread
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MagnetSensorEventListener
import com.lansaren.android.utils.Timer
import java.io.File
import kotlin.math.roundToInt

class GPSRecorder(val projectId: String) {
    private val thread = HandlerThread("记录GPS数据")
    private val projectDir = ProjectFileManager.getProjectDir(projectId)
    private val handler: Handler
    private var sensorListener: MagnetSensorEventListener? = null
    /**
     * It is lazy so the callback can refer to timer itself; onTick does nothing once the timer has
     * stopped, and otherwise samples the current time and CaptureGlobal.location.
     */
    private val timer: Timer by lazy {
        Timer(1000).apply {
            setCallback(object : Timer.Callback {
                override fun onTick() {
                    if (!timer.isRunning) return
                    val currentTime = System.currentTimeMillis()
                    val location = CaptureGlobal.location
                    recordLocation(currentTime, location)
                }
            })
        }
    }
    /**
     * Stays -1 until the sensor reports an azimuth, and is written rounded to a whole number.
     */
    private var magnetDegrees = -1f
    /**
     * A value of 1 marks the next successfully written line, after which writeGpsLine resets it to
     * 0. The setter and the write share lock, so a beginRecording call can't land in the middle of
     * a line being written.
     */
    private var recordType = 0
        set(value) {
            synchronized(lock) {
                field = value
            }
        }
    private val lock = Any()

    private fun recordLocation(time: Long, location: Location?) {
        // Without a project folder nothing is recorded, and this is checked again on every tick.
        if (projectDir == null) {
            return
        }
        handler.post {
            writeGpsLine(time, location)
        }
    }

    /**
     * Each call builds a new sensor listener whose azimuth updates magnetDegrees, then stops and
     * restarts the timer.
     */
    fun startRecord(context: Context) {
        sensorListener = MagnetSensorEventListener(context)
        sensorListener!!.onAzimuthGot = { degrees -> magnetDegrees = degrees }
        sensorListener!!.registerListeners()
        timer.stop()
        timer.start()
    }

    fun beginRecording() {
        recordType = 1
    }

    /**
     * When exitProject is true, queued writes are dropped, gps.txt is deleted and the thread
     * quits, so the recorder can't record again. Otherwise the move is queued behind any pending
     * writes, so the scan copy includes them.
     */
    fun stopRecord(scanId: String, exitProject: Boolean) {
        timer.stop()
        sensorListener?.unregisterListeners()
        if (exitProject) {
            handler.removeCallbacksAndMessages(null)
            val result = FileUtils.deleteFileByFile(File(projectDir, "gps.txt"))
            RsLog.logDefault("($projectId)退出项目时删除gps.txt，是否成功：$result")
            thread.quitSafely()
        } else {
            handler.post {
                moveFileToScan(scanId)
            }
        }
    }

    /**
     * The thread must be started before its looper is taken for the handler. Removing a leftover
     * gps.txt is queued first, so it runs before every write.
     */
    init {
        thread.start()
        handler = Handler(thread.looper)
        if (projectDir != null) {
            handler.post { deleteOldGpsFile() }
        }
    }

    private fun deleteOldGpsFile() {
        val file = File(projectDir, "gps.txt")
        if (file.exists()) {
            val result = FileUtils.deleteFileByFile(file)
            RsLog.logDefault("($projectId)GPSRecorder init时删除gps.txt，是否成功：$result")
        }
    }

    /**
     * The file is copied, and the project copy is deleted only when the copy succeeded, so a
     * failed move leaves gps.txt in place.
     */
    private fun moveFileToScan(scanId: String) {
        val success = FileUtils.copyFileIfReadable(
            File(projectDir, "gps.txt").absolutePath,
            File(
                ProjectFileManager.getExistingScanDir(projectId, scanId),
                "gps.txt"
            ).absolutePath
        )
        RsLog.logDefault("将gps.txt移动到点位${scanId}文件夹，是否成功：" + success)
        if (success) {
            FileUtils.deleteFileByFile(File(projectDir, "gps.txt"))
        }
    }

    /**
     * Each line holds time, recordType, longitude and latitude to six decimals, rounded azimuth
     * and rounded accuracy. A missing location writes -1 for each of its fields, for example "t 0
     * -1.000000 -1.000000 -1 -1".
     */
    private fun writeGpsLine(time: Long, location: Location?) {
        synchronized(lock) {
            val result = FileUtils.appendStringToFile(
                "$time $recordType ${"%.6f".format(location?.longitude ?: -1f)} ${"%.6f".format(location?.latitude ?: -1f)} ${magnetDegrees.roundToInt()} ${location?.accuracy?.roundToInt() ?: -1}\n",
                File(projectDir, "gps.txt")
            )
            // A failed write keeps the flag at 1, so the flag goes onto the next line instead.
            if (recordType == 1) {
                if (result) {
                    recordType = 0
                }
            }
            if (!result) {
                RsLog.logDefault("($projectId)写入数据到gps.txt失败, recordType=$recordType")
            }
        }
    }

    companion object
}
