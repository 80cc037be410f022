/*
 * Builds analytics events for a panoramic shoot as JSON strings and sends each one through
 * DigVModel.dig as a DigRequest. The values come from sibling view models obtained through
 * rsViewModels delegates, and this class only reads them. markStartTime sets the clock that
 * reportPanShootTop uses to compute duration. reportPanShootImage sends two events per image: a
 * file check and the per-picture camera data.
 */
package com.lansaren.android.module.pan.vm

import android.os.Build
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.WarningVModel
import org.json.JSONObject

class PanDigVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    val commonShootVModel: CommonShootVModel by rsViewModels()
    val projectDataModel: ProjectDataModel by rsViewModels()
    val panDeviceVModel: PanDeviceVModel by rsViewModels()
    val digVModel: DigVModel by rsViewModels()
    val panShootVModel: PanShootVModel by rsViewModels()
    val warningVModel: WarningVModel by rsViewModels()

    /**
     * Stays 0 until markStartTime runs, so markStartTime must run before reportPanShootTop for
     * duration to measure the shoot; otherwise duration equals the current epoch time in
     * milliseconds.
     */
    private var startTime: Long = 0L

    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    fun reportPanShootTop(scanId: String, e: RsException? = null) {
        val duration: Long = System.currentTimeMillis() - startTime
        val offlineId = projectDataModel.getProjectId2()
        val projectId: String = projectDataModel.getServerProjectId2()
        // A null exception means success, so reportPanShootTop("s1") reports status 1 and any
        // passed RsException reports 0.
        val status: Int = if (e == null) 1 else 0
        val panShootSetting: PanShootSetting? = commonShootVModel.panShootSetting.value
        // Reports false when no setting has been published yet.
        val isTop: Boolean = panShootSetting != null && panShootSetting.completeScanEnable
        val deviceId = panDeviceVModel.panUid
        val errorGroup: String
        val errorDetail: String
        // On success errorGroup still carries a fixed label and detail is empty; with code 5 and
        // msg "x" the group is "5" and the detail is "5:x".
        if (e == null) {
            errorGroup = "未知问题"
            errorDetail = ""
        } else {
            errorGroup = "${e.code}"
            errorDetail = "${e.code}:${e.msg}"
        }
        // Either value may be null, and org.json's put with a null value removes the key, so the
        // field is then left out of the payload.
        val circleCnt: Int? = panShootVModel.circleNum.value
        val fov: Float? = panShootVModel.fov.value
        // is_focus is 1 only when focus is on and the shoot is not 16k, so a 16k shoot always
        // reports 0 here.
        JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("duration", duration)
            .put("status", status) // 是否拍摄成功
            .put("scanID", scanId)
            .put("is_top", isTop)
            .put("device_id", deviceId)
            .put("firmware_version", "")
            .put("error_group", errorGroup)
            .put("error_detail", errorDetail)
            .put("is_16k", if (projectDataModel.is16kShoot2()) 1 else 0)
            .put("is_focus", if (panDeviceVModel.panShootFocus && !projectDataModel.is16kShoot2()) 1 else 0)
            .put("circle_cnt", circleCnt)
            .put("fov", fov)
            .put("picture_cnt", panShootVModel.panColumn)
            .put("temp", warningVModel.temperature)
            .put("voltage", warningVModel.voltage)
            .toString().let {
                // The event label appears in both the first and third DigRequest arguments, with
                // the JSON text between them.
                digVModel.dig(
                    DigRequest(
                        "panShootTop",
                        it,
                        "panShootTop"
                    )
                )
            }
    }

    fun reportPanShootImage(
        index: Int,
        skipSize: Boolean, //尺寸文件是否跳过
        fileName: String
    ) {
        RsLog.logDig("onPanShootImageMessage $index $fileName")
        val offlineId: String = projectDataModel.getProjectId2()
        val deviceInfo = commonShootVModel.connectResult.value
        // Any null link in this chain yields null, which drops device_id from both payloads below.
        val deviceId: String? = deviceInfo?.deviceInfo?.scanResultModel?.deviceId
        // Holds the phone's Android API level, for example "33".
        val firmwareVersion: String = "${Build.VERSION.SDK_INT}"
        JSONObject()
            .put("offline_id", offlineId)
            .put("device_id", deviceId)
            .put("firmware_version", firmwareVersion)
            .put("is_scale", 1)
            .put("is_size", if (skipSize) 0 else 1)
            .toString().let {
                digVModel.dig(
                    DigRequest(
                        "onShootImageCheck",
                        it,
                        "onShootImageCheck"
                    )
                )
            }

        // The scan id is read from shared state rather than passed in, so it reflects whichever
        // scan is current at call time.
        val scanId = commonShootVModel.shootingScanId.value
        val projectId: String = projectDataModel.getServerProjectId2()
        // is_manual_focus is derived from focusDistance, so 0.0 gives false and 1.5 gives true; if
        // cameraParams is null, the three exposure keys are omitted.
        JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("scanID", scanId)
            .put("pic_index", index)
            .put("device_id", deviceId)
            .put("pic_name", fileName)
            .put("shutter_speed", panShootVModel.cameraParams?.deadline)
            .put("iso", panShootVModel.cameraParams?.quality)
            .put("aperture", panShootVModel.cameraParams?.fov)
            .put("is_manual_focus", panShootVModel.debugSetting.focusDistance > 0f)
            .put("focus_distinct", panShootVModel.debugSetting.focusDistance)
            .toString().let {
                digVModel.dig(
                    DigRequest(
                        "onPanShootImageMessage",
                        it,
                        "onPanShootImageMessage"
                    )
                )
            }
    }
}
