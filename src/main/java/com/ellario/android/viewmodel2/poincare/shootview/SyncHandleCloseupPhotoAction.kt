/*
 * Handles the device's JSON reply to a close-up sync request and updates the shoot screen to
 * match. A null response is treated as a connection failure. Otherwise the body is parsed as JSON
 * and, when isSuccess is true, the state field selects finishing, a download error, or a progress
 * update that records one captured photo. The null, failure, finish and error paths each clear the
 * common loading view, while the progress path leaves it unchanged.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.DeviceCloseupModel
import com.ellario.android.viewmodel2.poincare.closeup.HandleCloseupState
import org.json.JSONObject

class SyncHandleCloseupPhotoAction(
    private val response: DeviceApiJsonResponse?,
    private val viewModel: ShootViewModel
) : () -> Unit {
    override fun invoke() {
        if (response == null) {
            // 同步失败 弹Toast 提示检查链接状态
            RsLog.logDefault("SyncCloseup checkHandleCloseupPhotoSync error")
            viewModel.showToast("同步失败请检查手机与设备的连接状态")
            viewModel.currentState.showCommonLoadingView = false
        } else {
            RsLog.logDefault("SyncCloseup data: ${response.data}")
            // 更新进度
            val data = response.data
            // A body that is not valid JSON makes this constructor throw JSONException, which is
            // not caught here.
            val json = JSONObject(data)
            // optBoolean reads a missing key as false, so only a true value enters the state
            // handling.
            val isSuccess: Boolean? = json.optBoolean("isSuccess")
            if (isSuccess == true) {
                // 返回结果带的数据
                val state: String? = json.optString("state")
                when (state) {
                    HandleCloseupState.FINISH.value -> {
                        viewModel.currentState.showCommonLoadingView = false
                        // Missing counts read as 0; with allCount 12 and errorCount 3, the report
                        // is 12 total and 9 succeeded.
                        val allCount: Int = json.optInt("allCount")
                        val errorCount: Int = json.optInt("errorCount")
                        viewModel.resetLoadingState()
                        viewModel.prepareScanStorage(null)
                        viewModel.showToast("同步完成")
                        viewModel.reportCloseupSyncFinish(
                            allCount,
                            allCount - errorCount
                        )
                    }
                    HandleCloseupState.DOWNLOADERROR.value -> {
                        viewModel.showToast("同步失败请检查手机与设备的连接状态")
                        viewModel.currentState.showCommonLoadingView = false
                    }
                    HandleCloseupState.DOWNLOADING.value -> {
                        // A missing captureIndex reads as 0, not -1, so only an explicit -1 stops
                        // the update before any model is built.
                        val index: Int = json.optInt("captureIndex")
                        if (index == -1) {
                            return
                        }

                        // optDouble returns NaN for a missing key, so absent coordinates reach the
                        // model as NaN.
                        val captureX: Double = json.optDouble("captureX")
                        val captureY: Double = json.optDouble("captureY")
                        val captureZ: Double = json.optDouble("captureZ")
                        val captureRoll: Double = json.optDouble("captureRoll")
                        val capturePitch: Double = json.optDouble("capturePitch")
                        val captureYaw: Double = json.optDouble("captureYaw")
                        val captureTimestamp: Long = json.optLong("captureTimestamp")
                        val photoPath: String = json.optString("photoPath")
                        val key: String = json.optString("key")
                        val closeupModel = DeviceCloseupModel(key)
                        closeupModel.isHandle = true
                        closeupModel.index = index
                        // Position is packed as x, y, z and rotation as roll, pitch, yaw.
                        closeupModel.position = doubleArrayOf(captureX, captureY, captureZ)
                        closeupModel.rotate = doubleArrayOf(captureRoll, capturePitch, captureYaw)
                        closeupModel.url = photoPath
                        closeupModel.timestamp = captureTimestamp
                        if (viewModel.projectDataModel.replaceDeviceCloseup(closeupModel)) {
                            viewModel.renderViewModel.addDeviceCloseupPoint(closeupModel)
                        }
                    }
                }
            } else {
                viewModel.currentState.showCommonLoadingView = false
            }
        }
    }
}
