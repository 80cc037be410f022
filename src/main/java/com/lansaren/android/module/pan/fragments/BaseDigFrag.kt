/*
 * Turns events from shared view models into named JSON payloads and hands each one, wrapped in a
 * DigRequest, to digVModel.dig. onViewModelAvailable registers every observer, and each observer
 * filters by state or value before calling one of the report methods. Those methods read project
 * ids from projectDataModel and pick a device id from Build, panDeviceVModel or commonShootVModel,
 * depending on projectDataModel.deviceType. Four timestamp fields are set when an operation starts
 * and subtracted when its report is built, so a duration is only meaningful if the matching start
 * was seen first. Subclasses react to point cloud generation ending through onGeneratePlyFinished.
 */
package com.lansaren.android.module.pan.fragments

import android.os.Build
import android.view.View
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DLMResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.R
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.CpuUtils
import com.lansaren.android.utils.MatrixUtil
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SnackBarVModel
import com.ellario.android.viewmodel.SnapshotVModel
import com.ellario.android.viewmodel.model.snapshot.ManualAlignSnapshot
import org.json.JSONObject

/**
 * Open base fragment: subclasses inherit the layout, every observer and every report method, and
 * may override onGeneratePlyFinished.
 */
open class BaseDigFrag : BaseFragment() {
    /**
     * Nine view models obtained through rsActivityViewModels; the report methods read from them at
     * call time, so each payload reflects their state when the event fires.
     */
    val projectDataModel by rsActivityViewModels<ProjectDataModel>()
    val commonShootVModel by rsActivityViewModels<CommonShootVModel>()
    val digVModel by rsActivityViewModels<DigVModel>()
    val renderViewModel by rsActivityViewModels<RenderViewModel>()
    val captureBaseVModel by rsActivityViewModels<CaptureBaseVModel>()
    val panDeviceVModel by rsActivityViewModels<PanDeviceVModel>()
    val snackBarVModel by rsActivityViewModels<SnackBarVModel>()
    val baseAlgorithmModel by rsActivityViewModels<BaseAlgorithmModel>()
    val snapshotVModel by rsActivityViewModels<SnapshotVModel>()
    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_dig_base
    }

    /**
     * Registers all observers with this fragment as lifecycle owner. Each observer only routes its
     * event to a report method or start marker; the payload itself is built in the report methods
     * below.
     */
    override fun onViewModelAvailable(view: View) {
        // Reused for every depth estimation event
        val dlmResult = DLMResult(false, "", 0L)
        baseAlgorithmModel.depthEstimationResult.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Started -> {
                    // Depth duration is measured from here. If Success or Failed arrives without a
                    // prior Started, depthStart is still 0 or left over from an earlier run, and
                    // the duration is wrong accordingly.
                    depthStart = System.currentTimeMillis()
                }

                AlgorithmState.Success -> {
                    dlmResult.scanId = it.scanId
                    dlmResult.isEnabled = true
                    // Duration in milliseconds since Started: a Started at 1000 followed by a
                    // Success at 3500 gives 2500.
                    dlmResult.timestamp = System.currentTimeMillis() - depthStart
                    reportDepthEstimation(dlmResult)
                }

                AlgorithmState.Failed -> {
                    dlmResult.scanId = it.scanId
                    dlmResult.isEnabled = false
                    // Failed reuses the same fields; only isEnabled differs, and it becomes status
                    // 0 in the payload.
                    dlmResult.timestamp = System.currentTimeMillis() - depthStart
                    reportDepthEstimation(dlmResult)
                }

                else -> {}
            }
        }
        baseAlgorithmModel.alignPanoramaResult.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Started -> {
                    // Sets panoAlignStart, which reportPanoAlign later subtracts to get the
                    // alignment duration.
                    markPanoAlignStarted()
                }

                AlgorithmState.Success -> {
                    // Panorama alignment results are reported with isFirstAlign true, while
                    // selectAlignResult below passes false for the same fields.
                    reportPanoAlign(
                        it.scanId, it.rsException,
                        true,
                        it.workerFlag, it.referredScanId, it.matrix
                    )
                    // Fusion status is 1 when any ply scans need refreshing; a null or empty list
                    // gives 0.
                    val fusionStatus =
                        if (it.needRefreshPlyScans.isNullOrEmpty()) 0 else 1
                    // Action source 1 marks a fusion that followed alignment; the delete observer
                    // uses 2 and the forced matrix update uses 3.
                    reportFusionFinish(it.scanId, fusionStatus, 1)
                }

                AlgorithmState.Failed -> {
                    // Failed makes the same call as Success. The reported status comes from
                    // whether rsException is null, not from the state, and no fusion event is
                    // reported.
                    reportPanoAlign(
                        it.scanId, it.rsException,
                        true,
                        it.workerFlag, it.referredScanId, it.matrix
                    )
                }

                else -> {}
            }
        }
        // This stream has no Started branch, so its duration is measured from the last
        // markPanoAlignStarted call made by the panorama stream.
        baseAlgorithmModel.selectAlignResult.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Success -> {
                    reportPanoAlign(
                        it.scanId, it.rsException,
                        false,
                        it.workerFlag, it.referredScanId, it.matrix
                    )
                }

                AlgorithmState.Failed -> {
                    reportPanoAlign(
                        it.scanId, it.rsException,
                        false,
                        it.workerFlag, it.referredScanId, it.matrix
                    )
                }

                else -> {}
            }
        }
        // Only entering manual align mode (true) resets the start time used by
        // reportMultiManualAlign; leaving it changes nothing.
        commonShootVModel.manualAlignMode.observe(this) {
            if (it) {
                markManualAlignStarted()
            }
        }
        commonShootVModel.finishAction.observe(this) {
            // Reported only when the action flag is exactly true and the device is a phone or pan
            // device; a null action or any other device type sends nothing.
            if (it?.action == true) {
                if (commonShootVModel.deviceType == DeviceType.PHONE ||
                    commonShootVModel.deviceType == DeviceType.PAN
                ) {
                    val pData = JSONObject()
                        .put("project_id", projectDataModel.serverProjectId2)
                        .put("offline_id", projectDataModel.projectId2)
                        .put("device_type", projectDataModel.deviceType.value)
                        .put("pano_cnt", projectDataModel.scanModels2.size + 1)
                    digVModel.dig(
                        DigRequest(
                            "onShootFinishAction",
                            pData.toString(),
                            "onShootFinishAction"
                        )
                    )
                }
            }
        }
        commonShootVModel.alignFailedDialogAction.observe(this) {
            // The dialog value is passed straight on: 0 means the dialog was shown, any other
            // value is a button choice.
            reportAlignFailedDialog(it)
        }
        renderViewModel.multiAlignResult.observe(this) {
            // A null result, or one with a null list, is ignored.
            if (it?.list != null) {
                reportMultiManualAlign(it, commonShootVModel.isSilent)
            }
        }
        renderViewModel.groupAlignResult.observe(this) {
            // Only a pair with a non-null second value is reported, as status 1 with that map of
            // updated matrices.
            if (it?.second != null) {
                reportManualAlign(1, it.second!!)
            }
        }
        renderViewModel.groupAlignResultAction.observe(this) {
            // Only an explicit false reports a failed group align, as status 0 with an empty map;
            // null and true are ignored.
            if (it == false) {
                reportManualAlign(0, mapOf())
            }
        }
        // Depth results from this stream skip the start/end timing above and are reported exactly
        // as received.
        baseAlgorithmModel.dlmResultWithoutAlignPanorama.observe(this) { result ->
            result?.let {
                reportDepthEstimation(result)
            }
        }
        commonShootVModel.panoramaPreviewAction.observe(this) {
            // Panorama preview clicks carry a scan id and use type 2; an empty id is ignored.
            if (it.isNotEmpty()) {
                reportPreviewClick(it, 2)
            }

        }
        captureBaseVModel.previewLiveData.observe(this) {
            // Capture preview clicks use type 1 with an empty scan id, so their payload has no
            // scanID key.
            if (it) {
                reportPreviewClick("", 1)
            }
        }

        captureBaseVModel.noticeHelpClick.observe(this) {
            // A null notice is ignored; non-null notices are reported as pan operation error help
            // clicks.
            it?.let { it1->
                reportPanErrorHelpClick(it1)
            }

        }
        commonShootVModel.phoneShootScanModeClickAction.observe(this) {
            // Phone scan mode clicks always use action type 1, with the pair giving click name and
            // page type.
            reportShootSettingClick(it.first, it.second, 1)
        }
        commonShootVModel.panShootSettingClickAction.observe(this) {
            val click_name = it["click_name"]
            val page_type = it["page_type"]
            val action_type = it["action_type"]
            // All three map entries must be present; if any is missing the click is dropped.
            if (click_name != null && page_type != null && action_type != null) {
                reportShootSettingClick(click_name, page_type, action_type)
            }
        }
        commonShootVModel.baseShootToolBoxClickAction.observe(this) {
            reportToolBoxClick(it)
        }
        commonShootVModel.panoramaActionClick.observe(this) {
            it?.let { it1 ->
                val isShootOrProcess = it1.third?.getBoolean("isShootOrProcess") ?: false
                reportPanoramaAction(it1.first, it1.second, isShootOrProcess)
            }

        }

        snapshotVModel.restoredSnapshot.observe(this) {
            // Only manual align snapshots are reported when a snapshot is restored; other snapshot
            // types are ignored.
            when (it) {
                is ManualAlignSnapshot -> {
                    reportManualAlignRestore(it.selectedScanId)
                }

                else -> {

                }
            }
        }
        snackBarVModel.snackBarState.observe(this) {
            it?.let {
                // The type string decides which event is sent: "showTempWarning" reports a
                // temperature warning, and any other type reports a generic snackbar.
                if (it.type == "showTempWarning") {
                    reportTempWarningShow()
                } else {
                    reportSnackbarShow()
                }
            }

        }
        snackBarVModel.uiDismissReason.observe(this) {
            it?.let {
                // A null first element falls into the snackbar branch. The second element becomes
                // the dismiss click_name.
                if (it.first?.type == "showTempWarning") {
                    reportTempWarningDismiss(it.second)
                } else {
                    reportSnackbarDismiss(it.second)
                }
            }

        }
        baseAlgorithmModel.forceUpdateMatrixResult.observe(this) {
            it?.let { result ->
                val fusionStatus =
                    if (result.needRefreshPlyScans.isNullOrEmpty()) 0 else 1
                // The scan id is the first key of updateMatrix, or an empty string when the map is
                // empty.
                reportFusionFinish(
                    result.updateMatrix.keys.firstOrNull().orEmpty(),
                    fusionStatus,
                    3
                )
            }
        }
        baseAlgorithmModel.deleteResult.observe(this) {
            it?.let { result ->
                val fusionStatus =
                    if (result.needRefreshPlyScans.isNullOrEmpty()) 0 else 1
                // Deletion results use action source 2 and the same needRefreshPlyScans rule for
                // status.
                reportFusionFinish(result.scanId, fusionStatus, 2)
            }
        }
        baseAlgorithmModel.generatePlyResult.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Started -> {
                    // Start time read back through getGeneratePlyStartTime.
                    generatePlyStart=System.currentTimeMillis()
                }

                AlgorithmState.Success -> {
                    // Success passes null, so a null argument means generation succeeded.
                    onGeneratePlyFinished(null)
                }

                AlgorithmState.Failed -> {
                    // Failed passes its exception, so subclasses can tell the two outcomes apart.
                    onGeneratePlyFinished(it.exception)
                }
               else -> {}
            }
        }
    }

    // Called when point cloud generation ends; subclasses override to react
    open fun onGeneratePlyFinished(e: RsException?) {

    }
    /**
     * Exposes the point cloud start time, so a caller such as an onGeneratePlyFinished override
     * can compute a duration.
     */
    fun getGeneratePlyStartTime():Long{
        return  generatePlyStart
    }

    /**
     * Start timestamps in epoch milliseconds from System.currentTimeMillis; each stays 0 until its
     * first start event.
     */
    var depthStart=0L
    var panoAlignStart = 0L
    var manualAlignStart = 0L
    var generatePlyStart = 0L
    /**
     * Called from the panorama Started branch; each call overwrites the previous start.
     */
    fun markPanoAlignStarted() {
        panoAlignStart = System.currentTimeMillis()
    }

    fun markManualAlignStarted() {
        manualAlignStart = System.currentTimeMillis()
    }

    /**
     * Builds the preview click payload. Here offline_id comes from projectInfo().projectOfflineId,
     * while the depth and align reports use projectId2.
     */
    fun reportPreviewClick(scanId: String, type: Int) {
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType.value
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("click_name", type)
            .put("device_type", deviceType)
        // scanID is added only for non-empty ids, so type 1 payloads never contain it.
        if (scanId.isNotEmpty()) {
            pData.put("scanID", scanId)
        }

        digVModel.dig(
            DigRequest(
                "baseShootPreviewClick",
                pData.toString(),
                "baseShootPreviewClick"
            )
        )
    }

    /**
     * Reports one depth estimation result. The device id, event name and firmware version all
     * depend on projectDataModel.deviceType.
     */
    fun reportDepthEstimation(result: DLMResult) {
        val deviceType = projectDataModel.deviceType
        val offlineId = projectDataModel.projectId2
        val projectId = projectDataModel.serverProjectId2
        // Phone uses the model name and pan uses panUid. Other types read the connected device's
        // displayName, which may be null; org.json removes the key when a null value is put, so
        // device_id can be missing.
        val deviceId = when (deviceType) {
            DeviceType.PHONE -> Build.MODEL
            DeviceType.PAN -> panDeviceVModel.panUid
            else -> commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        }
        val eventName: String
        val eventTag: String
        val firmwareVersion: String
        // PAN and OSCCAMERA get their own event names, PHONE gets a phone event plus the SDK level
        // as firmware_version, and any other type falls back to "depthEstimate" with an empty
        // firmware version.
        if (deviceType == DeviceType.PAN) {
            eventName = "panShootDepthEstimate"
            eventTag = "panShootDepthEstimate"
            firmwareVersion = ""
        } else if (deviceType == DeviceType.OSCCAMERA) {
            eventName = "oscShootDepthEstimate"
            eventTag = "oscShootDepthEstimate"
            firmwareVersion = ""
        } else {
            if (deviceType == DeviceType.PHONE) {
                firmwareVersion = Build.VERSION.SDK_INT.toString()
                eventName = "phoneShootDepthEstimate"
            } else {
                firmwareVersion = ""
                eventName = "depthEstimate"
            }
            eventTag = eventName
        }

        val pData = JSONObject()
            .put("status", if (result.isEnabled) 1 else 0)
            .put("scanID", result.scanId)
            .put("duration", result.timestamp)
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_id", deviceId)
            .put("firmware_version", firmwareVersion)

        digVModel.dig(
            DigRequest(
                eventName, pData.toString(),
                eventTag
            )
        )
    }

    /**
     * Reports one panorama alignment, used for both first and reselected alignments. Scan poses
     * are written as transposed matrix strings keyed by scan id.
     */
    fun reportPanoAlign(
        scanId: String, exception: RsException?,
        isFirstAlign: Boolean, algoCode: String?,
        pairScanId: String?, matrix: FloatArray?
    ) {

        val offlineId = projectDataModel.projectId2
        val projectId = projectDataModel.serverProjectId2
        // Status depends only on the exception, so a Failed result that carries no exception still
        // reports 1.
        val status = if (exception == null) 1 else 0
        // is_top is false when no pan shoot setting has been set.
        val isTop = commonShootVModel.panShootSetting.value?.completeScanEnable ?: false

        // When matrix is null, pose stays an empty object and is sent as "{}".
        val poseArray = JSONObject()
        matrix?.let {
            val mat = MatrixUtil.transposeMatrixString(matrix)
            poseArray.put(scanId, mat)
        }
        val nearPoseArray = JSONObject()
        // near_pose is filled only if the pair id is not blank and that scan exists with a matrix;
        // otherwise it is sent as "{}".
        if (!pairScanId.isNullOrBlank()) {
            projectDataModel.findScanById(pairScanId!!)?.let {
                it.matrixArray?.let { matrixArray ->
                    val mat = MatrixUtil.transposeMatrixString(matrixArray)
                    nearPoseArray.put(pairScanId, mat)
                }
            }
        }
        // True when this scan is the first entry in the list of scans on its own floor.
        val scansOnFloor = projectDataModel.scansOnFloor(projectDataModel.scanFloorIndex(scanId))
        val isFloorFirst = scansOnFloor.firstOrNull()?.scanId == scanId
        // Elapsed time since markPanoAlignStarted; for selectAlignResult events this can span more
        // than one alignment.
        val duration = System.currentTimeMillis() - panoAlignStart
        val deviceType = projectDataModel.deviceType
        val deviceId = when (deviceType) {
            DeviceType.PHONE -> Build.MODEL
            DeviceType.PAN -> panDeviceVModel.panUid
            else -> commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        }
        val eventName: String
        val firmwareVersion: String
        // Event naming follows the depth report but uses different strings. Only PHONE sets a
        // firmware version, its SDK level.
        if (deviceType == DeviceType.PAN) {
            eventName = "PanPanoAlign"
            firmwareVersion = ""
        } else if (deviceType == DeviceType.OSCCAMERA) {
            eventName = "OscPanoAlign"
            firmwareVersion = ""
        } else if (deviceType == DeviceType.PHONE) {
            firmwareVersion = Build.VERSION.SDK_INT.toString()
            eventName = "PhoneAlign"
        } else {
            eventName = "panoAlign"
            firmwareVersion = ""
        }
        // Failure reason has the form "code:msg"; it is an empty string on success.
        val errorMsg = if (exception == null) "" else "${exception.code}:${exception.msg}"
        // algo_code and pair_scanID may be null, and org.json then omits those keys. pose and
        // near_pose are nested as JSON strings, not objects.
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("duration", duration)
            .put("status", status)
            .put("scanID", scanId)
            .put("is_top", isTop)
            .put("device_id", deviceId)
            .put("device_type", deviceType.value)
            .put("firmware_version", firmwareVersion)
            .put("fail_reason", errorMsg)
            .put("is_first", isFirstAlign)
            .put("algo_code", algoCode)
            .put("pair_scanID", pairScanId)
            .put("pose", poseArray.toString())
            .put("near_pose", nearPoseArray.toString())
            .put("is_floor_first", isFloorFirst)
        digVModel.dig(
            DigRequest(eventName, pData.toString(), eventName)
        )
    }

    /**
     * Setting click report. Unlike the depth and align reports, firmware_version is always the
     * Android SDK level, whatever the device type.
     */
    fun reportShootSettingClick(click_name: Int, page_type: Int, action_type: Int) {
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType
        val deviceId = when (deviceType) {
            DeviceType.PHONE -> Build.MODEL
            DeviceType.PAN -> panDeviceVModel.panUid
            else -> commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        }
        val firmwareVersion = Build.VERSION.SDK_INT.toString()
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_id", deviceId)
            .put("firmware_version", firmwareVersion)
            .put("click_name", click_name)
            .put("page_type", page_type)
            .put("action_type", action_type)
            .put("device_type", projectDataModel.deviceType.value)
        digVModel.dig(
            DigRequest(
                "baseShootSettingClickAction",
                pData.toString(),
                "baseShootSettingClickAction"
            )
        )
    }

    /**
     * The pair holds the click name and a mode flag; the flag is sent as "mode".
     */
    fun reportToolBoxClick(it: Pair<Int, Boolean>) {
        val clickName = it.first
        val toolBoxMode = it.second
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType
        val deviceId = when (deviceType) {
            DeviceType.PHONE -> Build.MODEL
            DeviceType.PAN -> panDeviceVModel.panUid
            else -> commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        }
        val firmwareVersion = Build.VERSION.SDK_INT.toString()
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_id", deviceId)
            .put("firmware_version", firmwareVersion)
            .put("click_name", clickName)
            .put("device_type", projectDataModel.deviceType.value)
            .put("mode", toolBoxMode)
        digVModel.dig(
            DigRequest(
                "baseShootToolBoxClick",
                pData.toString(),
                "baseShootToolBoxClick"
            )
        )
    }

    fun reportManualAlignRestore(selectedScanId: String) {
        val offlineId = projectDataModel.projectId2
        val projectId = projectDataModel.serverProjectId2
        val deviceType = projectDataModel.deviceType
        // action_source is 2 when commonShootVModel is silent and 1 otherwise; action_type 1 marks
        // a restore.
        val source = if (commonShootVModel.isSilent) 2 else 1

        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("scanID", selectedScanId)
            .put("device_type", deviceType.value)
            .put("action_source", source)
            .put("action_type", 1)
        digVModel.dig(
            DigRequest(
                "manualAlignRestore",
                pData.toString(),
                "manualAlignRestore"
            )
        )
    }


    /**
     * Reports a group (single) manual align. A status of 1 means success, and updated maps each
     * changed scan id to its new matrix.
     */
    fun reportManualAlign(status: Int, updated: Map<String, FloatArray>) {
        val offlineId = projectDataModel.projectId2
        val projectId = projectDataModel.serverProjectId2
        val deviceType = projectDataModel.deviceType
        val deviceId = when (deviceType) {
            DeviceType.PHONE -> Build.MODEL
            DeviceType.PAN -> panDeviceVModel.panUid
            else -> commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        }

        val actionSource = 1

        // If status is not 1, scanID is empty and derived_cnt is 0. Otherwise the keys are
        // comma-joined: keys a and b give "a,b" with a count of 2.
        val scanID = if (status != 1) "" else updated.keys.joinToString(",")
        val scanIDS = if (status != 1) 0 else updated.keys.size
        val scanId = updated.keys.firstOrNull()
        // The floor name comes from the first updated scan's floor index; with an empty map, as on
        // failure, it is an empty string.
        val floorName = when (scanId) {
            null -> ""
            else -> projectDataModel.floorNameByFloor(
                projectDataModel.scanFloorIndex(
                    scanId
                )
            )
        }

        // action_source is fixed at 1, action_type 2 separates this from multi align (1), and
        // is_absorb is always false here.
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("scanID", scanID)
            .put("derived_cnt", scanIDS)
            .put("status", status)
            .put("device_type", deviceType.value)
            .put("action_source", actionSource)

            .put("action_type", 2)
            .put("is_absorb", false)
            .put("floor_id", floorName)

        digVModel.dig(
            DigRequest(
                "manualAlign",
                pData.toString(),
                "manualAlign"
            )
        )
    }

    /**
     * Reports a multi-scan manual align. The changed flag sets status, and the silent flag passed
     * by the observer sets action_source to 2, otherwise 1.
     */
    fun reportMultiManualAlign(changed: MultiManualAlignResult, source: Boolean) {
        val status = if (changed.changed) 1 else 0

        val offlineId = projectDataModel.projectId2
        val projectId = projectDataModel.serverProjectId2
        val deviceType = projectDataModel.deviceType
        val deviceId = when (deviceType) {
            DeviceType.PHONE -> Build.MODEL
            DeviceType.PAN -> panDeviceVModel.panUid
            else -> commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        }
        val firmwareVersion = if (deviceType == DeviceType.PHONE) {
            Build.VERSION.SDK_INT.toString()
        } else {
            ""
        }
        val actionSource = if (source) 2 else 1
        // Elapsed time since manualAlignMode last turned true; 0 start gives an epoch-sized value
        // if that never happened.
        val duration = System.currentTimeMillis() - manualAlignStart
        val scanIds = changed.list?.map { it.scanId }?.joinToString(",") ?: ""


        val pose = JSONObject()
        val nearPose = JSONObject()
        // Each list entry adds its own pose. Each of its refIds adds a near pose if that scan is
        // found and has a matrix, and a ref id shared by several entries is written once, since
        // later puts overwrite the same key.
        changed.list?.forEach {
            val mat = MatrixUtil.transposeMatrixString(it.matrix)
            val scanId = it.scanId
            pose.put(scanId, mat)
            it.refIds?.forEach { scanId2 ->
                projectDataModel.findScanById(scanId2)?.let { scanbean ->
                    scanbean.matrixArray?.let {
                        val nearMat = MatrixUtil.transposeMatrixString(it)
                        nearPose.put(scanId2, nearMat)
                    }

                }

            }
        }
        // Floor name is taken from the first entry only, and is empty when the list is null or
        // empty.
        val scanId = changed.list?.firstOrNull()?.scanId
        val floorName = when (scanId) {
            null -> ""
            else -> projectDataModel.floorNameByFloor(
                projectDataModel.scanFloorIndex(
                    scanId
                )
            )
        }
        // is_absorb takes the first entry's isOpt; a missing entry gives false.
        val isOpt = changed.list?.firstOrNull()?.isOpt ?: false
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("duration", duration)
            .put("scanID", scanIds)
            .put("derived_cnt", changed.list?.size ?: 0)
            .put("status", status)
            .put("device_id", deviceId)
            .put("device_type", deviceType.value)
            .put("firmware_version", firmwareVersion)
            .put("action_source", actionSource)
            .put("action_type", 1)
            .put("pose", pose.toString())
            .put("is_absorb", isOpt)
            .put("floor_id", floorName)
            .put("near_pose", nearPose.toString())
        digVModel.dig(
            DigRequest(
                "manualAlign",
                pData.toString(),
                "manualAlign"
            )
        )
    }


    /**
     * Minimal payload with project ids and device type only, unlike the snackbar events, which add
     * hardware fields.
     */
    fun reportTempWarningShow() {
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_type", deviceType.value)
        digVModel.dig(
            DigRequest(
                "onTempWarningShow",
                pData.toString(),
                "onTempWarningShow"
            )
        )
    }

    /**
     * Adds the phone model and the hardware name from CpuUtils, on top of the project fields.
     */
    fun reportSnackbarShow() {
        val deviceId = Build.MODEL
        val soc_model = CpuUtils.getHardwareName()
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType
        val pData = JSONObject()
            .put("device_model", deviceId)
            .put("soc_model", soc_model)
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_type", deviceType.value)
        digVModel.dig(
            DigRequest(
                "onSnackbarShow",
                pData.toString(),
                "onSnackbarShow"
            )
        )
    }


    /**
     * click_name is the dismiss reason received from uiDismissReason.
     */
    fun reportTempWarningDismiss(click_name: Int) {
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_type", deviceType.value)
            .put("click_name", click_name)
        digVModel.dig(
            DigRequest(
                "onTempWarningDismiss",
                pData.toString(),
                "onTempWarningDismiss"
            )
        )
    }

    /**
     * Same hardware fields as reportSnackbarShow, plus the dismiss reason as click_name.
     */
    fun reportSnackbarDismiss(click_name: Int) {
        val deviceId = Build.MODEL
        val soc_model = CpuUtils.getHardwareName()
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType
        val pData = JSONObject()
            .put("device_model", deviceId)
            .put("soc_model", soc_model)
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("device_type", deviceType.value)
            .put("click_name", click_name)
        digVModel.dig(
            DigRequest(
                "onSnackbarDismiss",
                pData.toString(),
                "onSnackbarDismiss"
            )
        )
    }

    /**
     * status is 1 when ply scans needed a refresh. action_source is 1 after alignment, 2 after
     * deletion and 3 after a forced matrix update, as passed by the observers.
     */
    fun reportFusionFinish(scanId: String, status: Int, action_source: Int) {
        val pData = JSONObject()
        pData.put("project_id", projectDataModel.serverProjectId2)
        pData.put("offline_id", projectDataModel.projectInfo().projectOfflineId)
        pData.put("scanID", scanId)
        pData.put("status", status)
        pData.put("action_source", action_source)
        digVModel.dig(
            DigRequest(
                "onFusionFinish",
                pData.toString(),
                "onFusionFinish"
            )
        )
    }

    /**
     * Device id is always panUid, whatever the device type. The scan id comes from the shot
     * currently in progress, not from the notice.
     */
    fun reportPanErrorHelpClick(
        event: CaptureBaseVModel.NoticeModel
    ) {
        val offlineId = projectDataModel.projectId2
        val projectId = projectDataModel.serverProjectId2
        val deviceId = panDeviceVModel.panUid
        val pData = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("scanID", commonShootVModel.currentShootingScanId)
            .put("device_id", deviceId)
            .put("firmware_version", "")
            .put("fail_reason", event.operationStatus)

        digVModel.dig(
            DigRequest(
                "onPanOperationStateErrorHelpClick",
                pData.toString(),
                "onPanOperationStateErrorHelpClick"
            )
        )
    }

    /**
     * mode carries the isShootOrProcess flag taken from the panorama action event.
     */
    fun reportPanoramaAction(scanId: String, click_name: String, isShootOrProcess: Boolean) {
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val deviceType = projectDataModel.deviceType.value
        val pData = JSONObject()
            .put("scanID", scanId)
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("click_name", click_name)
            .put("device_type", deviceType)
            .put("mode",isShootOrProcess)
        digVModel.dig(
            DigRequest(
                "panoramaActionClick",
                pData.toString(),
                "panoramaActionClick"
            )
        )
    }


    /**
     * clickType 0 sends a dialog-shown event. Any other value sends a click event whose click_name
     * is one of three fixed labels for 1 to 3, or an empty string for anything else.
     */
    fun reportAlignFailedDialog(clickType: Int) {
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectInfo().projectOfflineId
        val scanId = commonShootVModel.currentShootingScanId
        val deviceType = projectDataModel.deviceType.value
        if (clickType == 0) {
            val pData = JSONObject()
                .put("project_id", projectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("device_type", deviceType)
            digVModel.dig(
                DigRequest(
                    "alignFailedDialogShow",
                    pData.toString(),
                    "alignFailedDialogShow"
                )
            )
        } else {
            // The labels are fixed strings sent unchanged, so any consumer must match them
            // exactly.
            val clickName = when (clickType) {
                1 -> "点击手动拼接"
                2 -> "点击删除点位"
                3 -> "点击重选拼接点"
                else -> ""
            }
            val pData = JSONObject()
                .put("project_id", projectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("click_name", clickName)
                .put("device_type", deviceType)
            digVModel.dig(
                DigRequest(
                    "alignFailedDialogClick",
                    pData.toString(),
                    "alignFailedDialogClick"
                )
            )
        }

    }
}
