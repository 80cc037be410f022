package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

/**
 * This action is used to update the task state and log the task status update.
 */
class TaskStateUpdateAction(
    private val state: String,
    private val shootVModel: GaloisShootVModel,
    private val scanId: String,
    private val taskStateData: TaskStateData,
    private val projectId: String,
    private val errorMessage: String?,
    private val errorCode: Int?
) : Function0<Unit> {
    /**
     * Runs the model id update synchronously, before the state is posted to observers.
     */
    override fun invoke() {
        //start 时将 ModelID 更新
        if (state == "start") {
            shootVModel.projectDataModel.updateScanModelId(scanId, shootVModel.deviceModel.currentModelId())
        }
        //更新 task 状态
        shootVModel._taskState.postValue(taskStateData)

        // Null error values appear as the text "null" in the log.
        RsLog.logDevice("${shootVModel.logTag} task 任务状态更新 - ProjectID: $projectId, ScanID: $scanId, 状态: $state, 错误: $errorMessage, 错误码: $errorCode")
    }
}
