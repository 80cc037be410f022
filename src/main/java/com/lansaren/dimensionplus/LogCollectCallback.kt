/*
 * Handles completion of the log-collection cloud config fetch: it marks cloud data as received,
 * then, inside runLoggedSafely, enables push salvage, registers a provider of log files for a
 * requested time window, and finally pulls salvage.
 */
package com.lansaren.dimensionplus

import com.ke.control.LJCloudConfigManager
import com.ke.crashly.salvage.SalvageHelper
import com.cydetec.ljlog.bean.FileBean
import com.cydetec.ljlog.protocol.KeLog
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely
import java.io.File

class LogCollectCallback : LJCloudConfigManager.CloudConfigCallBack {
    override fun onComplete() {
        KeLog.setClouldData(true)

        runLoggedSafely {

            SalvageHelper.setPushSalvageEnabled(true)
            // With both times present, returns one FileBean per log file in the window plus one
            // per tombstones file, all tagged with that window. A null argument or missing time
            // gives an empty list, and a missing tombstones directory adds nothing.
            SalvageHelper.addPushLogFilePathListener(3) {
                val endTime = it?.endTime
                val startTime = it?.startTime
                val result = mutableListOf<FileBean>()
                if (endTime != null && startTime != null) {
                    RsLog.getLogFilesBetween(startTime, endTime).forEach { file ->
                        result.add(FileBean(startTime, endTime, file.absolutePath))
                    }

                    // 添加分析的 Crash 文件信息给拉取队列
                    File(RsBase.getApplication().filesDir, "tombstones").listFiles()
                        ?.let { files ->
                            files.forEach { file ->
                                result.add(FileBean(startTime, endTime, file.absolutePath))
                            }
                        }
                }

                result
            }

            SalvageHelper.pullSalvage()
        }

    }
}
