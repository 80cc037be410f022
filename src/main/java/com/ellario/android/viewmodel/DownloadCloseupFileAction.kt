/*
 * Fetches closeup resource records for a server project through CaptureGlobal.pullCloseupData. It
 * then hands each resource's local source path and presigned URL to CaptureGlobal.uploadFile and
 * reports each outcome through the callback on the main thread. The callback therefore fires once
 * per resource rather than once overall.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.Material
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.mainThread

/**
 * 特写文件下载
 */
internal class DownloadCloseupFileAction(
    private val serverProjectId: String,
    private val nameList: List<String>,
    private val callBack: (isAllSuccess: Boolean, notDoneList: List<String>) -> Unit,
    private val projectId: String
) : () -> Unit {
    override fun invoke() {
        val result = CaptureGlobal.pullCloseupData(serverProjectId, nameList)
        // Getting no records counts as a failure of every requested name, reported in a single
        // callback.
        if (result == null) {
            mainThread {
                callBack(false, nameList)
            }
            return
        }

        //待完成的任务
        val notDoneTaskList = mutableListOf<String>()
        notDoneTaskList.addAll(result.resources.map { it.resourceId })
        result.resources.forEach {
            val ret =
                CaptureGlobal.uploadFile(
                    Material.getSourcePath(
                        projectId,
                        it.resourceId
                    ), it.presignedUrl
                )

            // A non-null return from uploadFile marks that resource as failed, and an empty
            // resource list yields no callback at all.
            if (ret != null) {
                mainThread {
                    callBack(false, listOf(it.resourceId))
                }
                RsLog.logDefault("Material 特写下载失败$ret")
            } else {
                mainThread {
                    callBack(true, listOf(it.resourceId))
                }
                notDoneTaskList.remove(it.resourceId)
                if (notDoneTaskList.isEmpty()) {
                    //此时全部检查完
                }
            }
        }
    }
}
