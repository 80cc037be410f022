/*
 * Handles one response from the upload progress poll for a project's points. It turns the
 * per-point list into an overall progress and a byte total and passes both to ProjectUploadVModel.
 * Polling stops by cancelling the given coroutine scope, either when any point has failed or when
 * every point has finished. An empty list or an unsuccessful response leaves the scope running, so
 * polling continues.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.model.PoincareProgressListModel
import com.lansaren.android.model.PoincareUploadState
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.ellario.android.viewmodel.ProjectUploadVModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import retrofit2.Response

/**
 * 轮询上传进度回调
 */
class ServerUploadProgressCallback constructor(
    private val projectModel: ProjectModel,
    private val scope: CoroutineScope
) :
    CallbackAdapter<BaseResultModel<PoincareProgressListModel>>() {
    override fun onComplete(
        model: BaseResultModel<PoincareProgressListModel>?,
        response: Response<BaseResultModel<PoincareProgressListModel>>?,
        e: Throwable?
    ) {
        super.onComplete(model, response, e)
        if (model?.code == 0 && model.data != null) {
            model.data!!.run {
                // With an empty list the sum of file counts is also 0, so both progress and total
                // are reported as 0.
                if (list.isEmpty()) {
                    RsLog.logDefault(
                        "poincare上传进度轮询成功${projectModel.dynamicScanModels.map { it.scanId }.joinToString()}}但返回点位数量为空，可能是后端还没知道点位信息"
                    )
                    ProjectUploadVModel.updatePoincareProgress(
                        projectModel.serverProjectId,
                        0,
                        list.sumOf { it.fileCount } * 1000L * 1000L
                    )
                } else {
                    // 有失败点位，停止轮询
                    if (list.any { it.status == PoincareUploadState.FAILED.value }) {
                        RsLog.logDefault(
                            "poincare上传进度轮询结果有失败点位" + list.find { it.status == PoincareUploadState.FAILED.value }?.pointId + "，停止轮询"
                        )
                        scope.cancel()
                        return@run
                    }
                    // The list is non-empty here, so the division is never by zero; points at 100,
                    // 50 and 0 give a progress of 150 / 3 = 50.
                    val progress = list.sumOf { it.upProgress } / list.size
                    ProjectUploadVModel.updatePoincareProgress(
                        projectModel.serverProjectId,
                        progress,
                        list.sumOf { it.fileCount } * 1000L * 1000L
                    )
                    // When every point is finished, the same progress is sent a second time with
                    // the trailing true, and then the scope is cancelled.
                    if (list.all { it.status == PoincareUploadState.FINISHED.value }) {
                        // 上传状态都为完成，则停止轮询
                        RsLog.logDefault("poincare上传进度轮询结果全部为成功，停止轮询")
                        ProjectUploadVModel.updatePoincareProgress(
                            projectModel.serverProjectId,
                            progress,
                            list.sumOf { it.fileCount } * 1000L * 1000L,
                            true
                        )
                        scope.cancel()
                    }
                }
            }
        } else {
            // A non-zero code or null data only logs here, and polling goes on.
            RsLog.logDefault("poincare上传进度轮询失败${model?.status}")
        }
    }
}
