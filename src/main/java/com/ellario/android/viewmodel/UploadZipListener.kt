/*
 * Listener for a zip task that times it and reports the outcome to
 * ProjectUploadVModel._shootBZipResult. onZipStart stores the current time in the caller's
 * LongRef. The success and error callbacks later read that ref to compute elapsed milliseconds,
 * then post a ShootBZipResult from inside linkedThreadMain. onZipStart must therefore run before
 * either of them, or the elapsed time is measured from whatever the ref already held.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.linkedThreadMain
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ShootBZipResult
import com.ellario.android.viewmodel.helper.derived.listeners.ZipListener
import com.ellario.android.viewmodel.helper.derived.params.ZipFileParam
import kotlin.jvm.internal.Ref

/**
 * 压缩任务监听：记录压缩耗时，并把压缩结果回传到 _shootBZipResult
 */
internal class UploadZipListener(
    private val zipStartTime: Ref.LongRef,
    private val projectModel: ProjectModel
) : ZipListener {
    override fun onZipStart(zipFileParam: ZipFileParam) {
        // The ref is shared with the caller, so the start time outlives this call.
        zipStartTime.element = System.currentTimeMillis()
        RsLog.logDefault("${zipFileParam.projectId}\t ${zipFileParam.targetFileName}压缩开始")
    }

    override fun onZipSucceeded(zipFileParam: ZipFileParam) {
        linkedThreadMain {

            // Status 1 marks success with no error text, and a missing file entity gives an empty
            // id. Example: start 1000, finish 4500 gives 3500 ms.
            ProjectUploadVModel._shootBZipResult.setValue(
                ShootBZipResult(
                    projectModel.serverProjectId,
                    zipFileParam.fileEntity?.id ?: "",
                    1,
                    System.currentTimeMillis() - zipStartTime.element,
                    null
                )
            )
        }
    }

    override fun onZipError(zipFileParam: ZipFileParam, rsException: RsException) {
        RsLog.logDefault("${zipFileParam.projectId}压缩失败，e=${rsException.msg}\t${rsException.throwable?.message}")
        linkedThreadMain {

            // Status 0 marks failure, and the error text joins the exception message with its
            // throwable's message.
            ProjectUploadVModel._shootBZipResult.setValue(
                ShootBZipResult(
                    projectModel.serverProjectId,
                    zipFileParam.fileEntity?.id ?: "",
                    0,
                    System.currentTimeMillis() - zipStartTime.element,
                    "${rsException.msg}${rsException.throwable?.message}"
                )
            )
        }
    }

}
