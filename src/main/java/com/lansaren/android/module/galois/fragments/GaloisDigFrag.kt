/*
 * Turns events from the Galois shooting, device, algorithm, feature, snackbar, upload and
 * connection view models into analytics requests. Each observer registered in onViewModelAvailable
 * picks a report method, which builds a JSONObject, converts it to a string and passes it to
 * digVModel.dig inside a DigRequest whose first and third arguments repeat the event key. Most
 * payloads read project ids from projectDataModel at the moment the event arrives. Durations are
 * measured against timestamp fields that start events set and end events read, so a start must
 * reach the fragment before its result for the duration to mean anything. ShootResult handling
 * exists twice, once for galoisShootVModel.shootResult and once for
 * galoisDeviceModel.shootResultLive, and both paths write the same timing fields.
 */
package com.lansaren.android.module.galois.fragments

import android.os.Build
import android.os.Bundle
import android.view.View
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.RsException
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.model.ShootState
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.render.FeatureVModel
import com.lansaren.android.render.feature.imp.Mirror3dFeature
import com.lansaren.android.render.feature.imp.MirrorFeature
import com.lansaren.android.render.feature.imp.Scissors3dFeature
import com.lansaren.android.render.feature.imp.ScissorsFeature
import com.lansaren.android.render.feature.imp.WindowFeature
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.CpuUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.module_device_manage.DeviceVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisDigVModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SnackBarVModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * All reporting is wired up in onViewModelAvailable; the fragment has no other behaviour besides
 * supplying its layout, and every observer uses the fragment itself as lifecycle owner.
 */
class GaloisDigFrag : BaseFragment() {

    /**
     * Shared view models obtained through rsActivityViewModels. The fragment mostly observes their
     * values; it acts on them only through digVModel.dig, galoisDeviceModel.getFirmwareVersion and
     * DeviceVModel.clearNotBindDevice.
     */
    private val galoisDeviceModel by rsActivityViewModels<GaloisDeviceModel>()
    private val digVModel by rsActivityViewModels<DigVModel>()
    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()
    private val galoisAlgorithmModel by rsActivityViewModels<GaloisAlgorithmModel>()
    private val shootVModel by rsActivityViewModels<ShootVModel>()
    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()
    private val renderViewModel by rsActivityViewModels<RenderViewModelForFlutter>()
    private val shootSettingModel by rsActivityViewModels<GaloisShootSettingModel>()
    private val featureVModel by rsActivityViewModels<FeatureVModel>()
    private val galoisDigVModel by rsActivityViewModels<GaloisDigVModel>()
    private val snackBarVModel by rsActivityViewModels<SnackBarVModel>()
    private val galoisShootVModel by rsActivityViewModels<GaloisShootVModel>()

    override fun layoutRes(): Int = R.layout.galois_layout_fragment_dig

    /**
     * 拍摄工具箱功能点击埋点
     */
    private fun reportShootToolBoxClick(data: Pair<Int, Boolean>) {
        // The pair's first element is the clicked item code and its second a Boolean mode flag;
        // both are copied unchanged into click_name and mode.
        val clickName = data.first
        val mode = data.second
        val projectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectModel.projectOfflineId
        // firmware_version here carries the phone's Android SDK level as text, for example "33",
        // not the Galois component versions collected in reportShootResult.
        val firmwareVersion = Build.VERSION.SDK_INT.toString()
        val deviceType = projectDataModel.deviceType.value
        val action =
            JSONObject()
                .put("project_id", projectId)
                .put("offline_id", offlineId)
                .put("firmware_version", firmwareVersion)
                .put("click_name", clickName)
                .put("device_type", deviceType)
                .put("mode", mode)
                .toString()
        digVModel.dig(
            DigRequest("baseShootToolBoxClick", action, "baseShootToolBoxClick")
        )
    }

    /**
     * 加Feature点
     */
    private fun reportAddFeature(type: Int) {
        // type arrives already remapped by the addFeatureAction observer, so it follows the 1 to 5
        // numbering used for clickedFeature rather than the raw action code.
        val action =
            JSONObject()
                .put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                .put("feature_type", type)
                .toString()
        digVModel.dig(
            DigRequest("onAddFeature", action, "onAddFeature")
        )
    }

    /**
     * 编辑Feature的数据
     */
    private fun reportModifyFeature(type: Int, action: Int) {
        // Inside this initializer the name action still refers to the Int parameter, because a
        // local val is not in scope in its own initializer; the resulting String shadows the
        // parameter only after this statement.
        val action =
            JSONObject()
                .put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                .put("feature_type", type)
                .put("action_type", action)
                .toString()
        digVModel.dig(
            DigRequest("onModifyFeature", action, "onModifyFeature")
        )
    }

    /**
     * 记录每个Feature点的编辑时长
     */
    private fun reportUseFeatureDuration(type: Int, action: Int) {
        // As in reportModifyFeature, action_type receives the Int parameter: 1 when a feature is
        // added or clicked with a true flag, 2 when it is inverted or clicked with a false flag.
        val action =
            JSONObject()
                .put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                .put("feature_type", type)
                .put("action_type", action)
                .toString()
        digVModel.dig(
            DigRequest("onUseFeatureDuration", action, "onUseFeatureDuration")
        )
    }

    /**
     * 点击了楼层切换tip的埋点
     */
    private fun reportFloorChangeTipClick(scanId: String, clickName: Int) {

        // offline_id is taken from projectId2 here, as in the shoot and align reports, while the
        // snackbar, feature and toolbox reports read projectModel.projectOfflineId.
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("device_type", DeviceType.GALOIS.value)
                .put("click_name", clickName)
                .put("scanID", scanId)
                .toString()
        digVModel.dig(DigRequest("onFloorChangeTipClick", action, "onFloorChangeTipClick"))
    }

    /**
     * Galois楼层切换Tip展示的埋点
     */
    private fun reportFloorChangeTipShow(scanId: String) {
        // Same payload as the tip click report minus click_name; device_type is fixed to GALOIS
        // instead of being read from projectDataModel.
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("device_type", DeviceType.GALOIS.value)
                .put("scanID", scanId)
                .toString()
        digVModel.dig(DigRequest("onFloorChangeTipShow", action, "onFloorChangeTipShow"))
    }

    private fun reportDeviceNotBindDialogShow(deviceId: String) {

        // Carries no project ids, only the device id passed in, which the caller sets to an empty
        // string when unknown, and UserCenter.userSource.
        val action =
            JSONObject()
                .let {
                    it.put("device_id", deviceId)
                    it.put("source_code", UserCenter.userSource)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onDeviceNotBindDialogShow", action, "onDeviceNotBindDialogShow")
        )
    }

    /**
     * Snackbar关闭埋点
     */
    private fun reportSnackbarDismiss(clickName: Int) {
        // Adds the phone model from Build.MODEL and the SoC name from CpuUtils to the project
        // fields; clickName is the second element of the uiDismissReason pair.
        val action =
            JSONObject()
                .let {
                    it.put("device_model", Build.MODEL)
                    it.put("soc_model", CpuUtils.getHardwareName())
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("device_type", projectDataModel.deviceType.value)
                    it.put("click_name", clickName)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onSnackbarDismiss", action, "onSnackbarDismiss")
        )
    }

    /**
     * Snackbar展示埋点
     */
    private fun reportSnackbarShow() {
        // Same fields as reportSnackbarDismiss without click_name; sent for every snackbar state
        // whose type is not "showTempWarning".
        val action =
            JSONObject()
                .let {
                    it.put("device_model", Build.MODEL)
                    it.put("soc_model", CpuUtils.getHardwareName())
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("device_type", projectDataModel.deviceType.value)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onSnackbarShow", action, "onSnackbarShow")
        )
    }

    /**
     * 手动拼接交互埋点, 需要传递scanId
     */
    private fun reportManualAlign(status: Int, scanIdsToAlign: Map<String, FloatArray>) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val deviceType = projectDataModel.deviceType
        // status 1 lists the aligned scans, for example keys s1 and s2 give scanID "s1,s2" and
        // derived_cnt 2; status 0 sends an empty scanID and a count of 0 whatever map is passed.
        val scanIds = if (status == 1) scanIdsToAlign.keys.joinToString(",") else ""
        val derivedCnt = if (status == 1) scanIdsToAlign.keys.size else 0
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanIds)
                .put("derived_cnt", derivedCnt)
                .put("status", status)
                .put("device_type", deviceType.value)
                .put("action_source", 1)
                .put("action_type", 2)
                .toString()
        digVModel.dig(
            DigRequest("manualAlign", action, "manualAlign")
        )
    }

    /**
     * 记录下载时长
     */
    private val downloadTarStartTime by lazy { mutableMapOf<String, Long>() }

    /**
     * 统计拍摄和拍摄下载的开始时间
     */
    private var shootStartTime = 0L
    /**
     * shootStartTime above is set by both reportGaloisShootAction and reportGaloisImport.
     * previewStartTime is set when galoisShootVModel reports STARTED or galoisDeviceModel reports
     * SHOOTING_DONE, whichever came last, and is read by reportPreviewDownloadFinished.
     */
    private var previewStartTime = 0L

    /**
     * 统计拼接和PLY生成开始时间
     */
    private var alignStartTime = 0L
    /**
     * alignStartTime is shared by incremental align and re-align through markAlignStart.
     * plyStartTime is set by markPlyStart on a generatePlyLive Started event;
     * galoisShootVModel.plyGeneration does not use it because that event carries its own start and
     * end times.
     */
    private var plyStartTime = 0L

    /**
     * 当前的WiFi的信号
     */
    private var wifiSignal: String = ""

    /**
     * Calls galoisDeviceModel.getFirmwareVersion before registering observers; reportShootResult
     * later reads firmwareVersionLive and falls back to a local file only when that value is null.
     */
    override fun onViewModelAvailable(view: View) {
        galoisDeviceModel.getFirmwareVersion()
        // Only the "import" task type is reported; any other task type is ignored.
        galoisShootVModel.taskState.observe(this) {
            when (it.taskType) {
                "import" -> {
                    reportGaloisImport(it.scanId)
                }
            }
        }
        galoisShootVModel.shootResult.observe(this) {
            when (it.stage) {
                ShootResult.Stage.STARTED -> {
                    // For this source the preview clock starts with the shot itself, so the
                    // preview-download duration covers the whole shot; the device-model observer
                    // starts it at SHOOTING_DONE instead.
                    previewStartTime = System.currentTimeMillis()
                    reportGaloisShootAction(it.scanId)
                }

                ShootResult.Stage.SHOOTING_FINISH -> {
                    // For P4 the shot result is reported at SHOOTING_FINISH. SHOOTING_DONE then
                    // reports only non-P4 devices.
                    if (it.isGaloisP4) {
                        reportShootResult(it)
                    }
                }

                ShootResult.Stage.SHOOTING_DONE -> {
                    if (!it.isGaloisP4) {
                        reportShootResult(it)
                    }
                }

                ShootResult.Stage.CANCELED -> {
                    // 取消拍摄的时候也要上报一次拍摄结果和拍摄结束
                    reportShootResult(it, RsException(400010, "取消拍摄"))
                    reportShootFinish(it.scanId, 0, "取消拍摄")
                }

                ShootResult.Stage.FAILED -> {
                    // At progress 100 a failure is reported as a failed preview download plus a
                    // shoot finish, not as a failed shot, so no galoisShoot or onPanShootFailed
                    // event is sent on this branch.
                    if (it.progress == 100) {
                        // Code 400010 is reported like the CANCELED stage, with the fixed cancel
                        // message in place of the exception's own message.
                        if (it.exception?.code == 400010) {
                            reportPreviewDownloadFinished(it, RsException(400010, "取消拍摄"))
                            reportShootFinish(it.scanId, 0, "取消拍摄")
                            return@observe
                        }
                        reportPreviewDownloadFinished(it, it.exception)
                        // 预览下载完成拍摄完成 -- 失败
                        reportShootFinish(it.scanId, 0, it.exception?.msg)
                        return@observe
                    }
                    // Below progress 100, code 400010 is again replaced by the fixed cancel
                    // message, so reportShootResult sends the plain message rather than
                    // "code:msg".
                    if (it.exception?.code == 400010) {
                        reportShootResult(it, RsException(400010, "取消拍摄"))
                        reportShootFinish(it.scanId, 0, "取消拍摄")
                        return@observe
                    }
                    // Any other failure passes the original exception, so error_detail becomes
                    // "code:msg" and reportShootResult also sends onPanShootFailed.
                    reportShootResult(it, it.exception)
                    reportShootFinish(it.scanId, 0, it.exception?.msg)
                    return@observe
                }

                else -> {}
            }
        }
        // Maps task state strings to two events: "downloading" opens a per-file download record,
        // while "completed" and "failed" share one event whose status is "1" only for completed.
        // Other states send nothing.
        galoisShootVModel.downloadTaskStatus.observe(this) {
            val serverProjectId = projectDataModel.serverProjectId2
            val offlineId = projectDataModel.projectId2
            when (it.state) {
                "downloading" -> {
                    digVModel.dig(
                        DigRequest(
                            "digStartDownload",
                            JSONObject().let { json ->
                                json.put("project_id", serverProjectId)
                                json.put("offline_id", offlineId)
                                json.put("scanID", it.scanId)
                                json.toString()
                            },
                            "digStartDownload"
                        )
                    )
                }

                "completed",
                "failed" -> {
                    digVModel.dig(
                        DigRequest(
                            "digEachFileDownloadStatus",
                            JSONObject().let { json ->
                                json.put("project_id", serverProjectId)
                                json.put("offline_id", offlineId)
                                json.put("scanID", it.scanId)
                                // extra_data forwards the task's raw JSON text unchanged, and
                                // status is sent as a string, unlike most other reports, which
                                // send integers.
                                json.put("extra_data", it.rawJson)
                                json.put(
                                    "status",
                                    if (it.state == "completed") "1" else "0"
                                )
                                // duration is end minus start as carried by the task, for example
                                // start 2000 and end 9500 give 7500, independent of this
                                // fragment's timing fields.
                                json.put("duration", it.endTime - it.startTime)
                                json.put("error_detail", it.errorMessage)
                                json.toString()
                            },
                            "digEachFileDownloadStatus"
                        )
                    )
                }
            }
        }
        // Every algorithmTrace value produces a p4AlignFinish event; offline_id here is the
        // projectId carried by the trace itself, not one read from projectDataModel.
        galoisShootVModel.algorithmTrace.observe(this) {
            digVModel.dig(
                DigRequest(
                    "p4AlignFinish",
                    JSONObject().let { json ->
                        json.put("project_id", projectDataModel.serverProjectId2)
                        json.put("offline_id", it.projectId)
                        json.put("scanID", it.scanId)
                        json.put("extra_data", it.trace)
                        json.toString()
                    },
                    "p4AlignFinish"
                )
            )
        }
        // PLY generation on this path is timed by the event's own start and end times;
        // reportGeneratePlyResult sends the same event key timed by plyStartTime for the
        // galoisAlgorithmModel path.
        galoisShootVModel.plyGeneration.observe(this) {
            val offlineId = projectDataModel.projectId2
            val serverProjectId = projectDataModel.serverProjectId2
            val duration = it.endTime - it.startTime
            val scanId = it.scanId
            val status = if (it.success) 1 else 0
            val action =
                JSONObject()
                    .put("project_id", serverProjectId)
                    .put("offline_id", offlineId)
                    .put("duration", duration)
                    .put("scanID", scanId)
                    .put("status", status)
                    .toString()
            digVModel.dig(
                DigRequest("onGeneratePlyFinished", action, "onGeneratePlyFinished"), true
            )
        }
        // Mirrors the galoisShootVModel.shootResult observer with two differences: STARTED does
        // not touch previewStartTime, which is set at SHOOTING_DONE instead, and DONE reports a
        // successful preview download.
        galoisDeviceModel.shootResultLive.observe(this) {
            when (it.stage) {
                ShootResult.Stage.STARTED -> {
                    reportGaloisShootAction(it.scanId)
                }

                ShootResult.Stage.SHOOTING_FINISH -> {
                    if (it.isGaloisP4) {
                        reportShootResult(it)
                    }
                }

                ShootResult.Stage.SHOOTING_DONE -> {
                    if (!it.isGaloisP4) {
                        reportShootResult(it)
                    }
                    // Set after the result report, so the preview window starts when shooting is
                    // done; SHOOTING_DONE at 10000 followed by DONE at 14000 gives a duration of
                    // 4000.
                    previewStartTime = System.currentTimeMillis()
                }

                ShootResult.Stage.CANCELED -> {
                    // 取消拍摄的时候也要上报一次拍摄结果和拍摄结束
                    reportShootResult(it, RsException(400010, "取消拍摄"))
                    reportShootFinish(it.scanId, 0, "取消拍摄")
                }

                ShootResult.Stage.FAILED -> {
                    if (it.progress == 100) {
                        if (it.exception?.code == 400010) {
                            reportPreviewDownloadFinished(it, RsException(400010, "取消拍摄"))
                            reportShootFinish(it.scanId, 0, "取消拍摄")
                            return@observe
                        }
                        reportPreviewDownloadFinished(it, it.exception)
                        // 预览下载完成拍摄完成 -- 失败
                        reportShootFinish(it.scanId, 0, it.exception?.msg)
                        return@observe
                    }
                    if (it.exception?.code == 400010) {
                        reportShootResult(it, RsException(400010, "取消拍摄"))
                        reportShootFinish(it.scanId, 0, "取消拍摄")
                        return@observe
                    }
                    reportShootResult(it, it.exception)
                    reportShootFinish(it.scanId, 0, it.exception?.msg)
                    return@observe
                }

                ShootResult.Stage.DONE -> {
                    // DONE reports status 1 because no exception is passed;
                    // reportPreviewDownloadFinished also sends onGaloisStreamPlyEnd when the
                    // result carries a stream PLY status.
                    reportPreviewDownloadFinished(it)
                }

                else -> {}
            }
        }
        galoisDeviceModel.tarDownloadResultLive.observe(this) {
            when (it.state) {
                DownloadResult.State.Started -> {
                    // Stores a start time per scan, which reportDownloadTarResult later reads as
                    // the base of duration_pre; a Failed or Success without an earlier Started for
                    // the same scan reads 0 instead.
                    downloadTarStartTime[it.scanId] = System.currentTimeMillis()
                }

                DownloadResult.State.Failed,
                DownloadResult.State.Success -> {
                    // The report runs in a coroutine on the main dispatcher rather than inline,
                    // and contactStatus is always 0 from this call.
                    CoroutineScope(Dispatchers.Main).launch {
                        reportDownloadTarResult(it, 0)
                    }
                }

                else -> {}
            }
        }
        // Incremental align closes a shot: besides the align report, Success sends
        // galoisShootFinishAction with status 1 and Failed with status 0 and the exception
        // message. This observer and reAlignLive share alignStartTime, so a Started on either
        // resets the clock for both.
        galoisAlgorithmModel.incrementalAlignLive.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Started -> {
                    markAlignStart()
                }

                AlgorithmState.Failed -> {
                    reportIncrementalAlignResult(it)
                    reportShootFinish(it.scanId, 0, it.exception?.msg)
                }

                AlgorithmState.Success -> {
                    reportIncrementalAlignResult(it)
                    reportShootFinish(it.scanId, 1)
                }

                else -> {}
            }
        }
        // Re-align reports only the align result and never a shoot finish; both end states go to
        // the same method, which derives status from algorithmState.
        galoisAlgorithmModel.reAlignLive.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Started -> {
                    markAlignStart()
                }

                AlgorithmState.Failed,
                AlgorithmState.Success -> {
                    reportAlignResult(it)
                }

                else -> {}
            }
        }
        // Started marks plyStartTime; both end states report, and success is decided from
        // algorithmState inside reportGeneratePlyResult.
        galoisAlgorithmModel.generatePlyLive.observe(this) {
            when (it.algorithmState) {
                AlgorithmState.Started -> {
                    markPlyStart()
                }

                AlgorithmState.Failed,
                AlgorithmState.Success -> {
                    reportGeneratePlyResult(it)
                }

                else -> {}
            }
        }
        galoisAlgorithmModel.manualAlignResult.observe(this) {
            // Only a successful manual align reports, with the aligned scan and its matrix. Ending
            // manual align with false reports status 0 in the observer below.
            if (it.algorithmState == AlgorithmState.Success) reportManualAlign(1, mapOf(it.scanId to it.matrix))
        }
        // Only a false value reports, with status 0 and no scans; true and null send nothing.
        shootVModel.showManualAlignLive.observe(this) {
            if (it == false) {
                reportManualAlign(0, emptyMap())
            }
        }
        commonShootVModel.showFeature.observe(this) {
            if (it == true) {
                val state = shootVModel.shootStateLive.value
                // Because && binds tighter than ||, this is three null-checked comparisons joined
                // by or: it reports only when the feature panel opens while the shoot state is
                // DEVICE_SHOOT_START, DEVICE_SHOOT_SHOOTING or DEVICE_SHOOT_FINISH. A null shoot
                // state never reports.
                if (
                    state != null
                    && state.state == ShootState.State.DEVICE_SHOOT_START
                    || state != null
                    && state.state == ShootState.State.DEVICE_SHOOT_SHOOTING
                    || state != null
                    && state.state == ShootState.State.DEVICE_SHOOT_FINISH
                ) {
                    reportEnterFeatureEditWhenShooting()
                }
            }
        }
        // The pair is a scan id and a click code; reportAlignFailedDialogClick turns the code into
        // a text label.
        shootVModel.alignFailedDialogActionLive.observe(this) {
            reportAlignFailedDialogClick(it.first, it.second)
        }
        commonShootVModel.panoramaPreviewAction.observe(this) {
            // Reports the hash-check dialog only for scans whose unavailableErrorCode equals
            // -10029; an unknown scan id finds null and sends nothing.
            val scan = projectDataModel.findScanById(it)
            if (scan?.unavailableErrorCode == -10029) {
                reportTarHashCheckedDialogShow(it)
            }
        }
        commonShootVModel.panoramaActionClick.observe(this) {
            // Null values are skipped; the Triple is passed on as scan id, click name and an
            // optional Bundle of extra parameters.
            if (it == null) return@observe
            reportPanoramaActionClick(it.first, it.second, it.third)
        }
        commonShootVModel.baseShootToolBoxClickAction.observe(this) {
            reportShootToolBoxClick(it)
        }
        featureVModel.addFeatureAction.observe(this) {
            // Raw action codes are remapped before reporting: 1 to 1, 4 to 2, 5 to 3, 3 to 4 and 2
            // to 5. A code 4 thus sends feature_type 2 to both onAddFeature and
            // onUseFeatureDuration with action_type 1; other codes send nothing.
            when (it.first) {
                1 -> {
                    reportAddFeature(1)
                    reportUseFeatureDuration(1, 1)
                }

                4 -> {
                    reportAddFeature(2)
                    reportUseFeatureDuration(2, 1)
                }

                5 -> {
                    reportAddFeature(3)
                    reportUseFeatureDuration(3, 1)
                }

                3 -> {
                    reportAddFeature(4)
                    reportUseFeatureDuration(4, 1)
                }

                2 -> {
                    reportAddFeature(5)
                    reportUseFeatureDuration(5, 1)
                }

                else -> {}
            }
        }
        featureVModel.removedFeature.observe(this) {
            // Removal uses the same code remapping as addFeatureAction and sends only
            // onModifyFeature with action_type 1; a null value falls into else and sends nothing.
            when (it?.featureType) {
                1 -> {
                    reportModifyFeature(1, 1)
                }

                4 -> {
                    reportModifyFeature(2, 1)
                }

                5 -> {
                    reportModifyFeature(3, 1)
                }

                3 -> {
                    reportModifyFeature(4, 1)
                }

                2 -> {
                    reportModifyFeature(5, 1)
                }

                else -> {}
            }
        }
        featureVModel.invertFeature.observe(this) {
            // Inversion uses the same remapping and sends action_type 2 to both onModifyFeature
            // and onUseFeatureDuration.
            when (it?.featureType) {
                1 -> {
                    reportModifyFeature(1, 2)
                    reportUseFeatureDuration(1, 2)
                }

                4 -> {
                    reportModifyFeature(2, 2)
                    reportUseFeatureDuration(2, 2)
                }

                5 -> {
                    reportModifyFeature(3, 2)
                    reportUseFeatureDuration(3, 2)
                }

                3 -> {
                    reportModifyFeature(4, 2)
                    reportUseFeatureDuration(4, 2)
                }

                2 -> {
                    reportModifyFeature(5, 2)
                    reportUseFeatureDuration(5, 2)
                }

                else -> {}
            }
        }
        featureVModel.clickedFeature.observe(this) {
            // Clicked features are matched by class, giving the reported numbering directly:
            // MirrorFeature 1, ScissorsFeature 2, Scissors3dFeature 3, WindowFeature 4,
            // Mirror3dFeature 5. Checks run top to bottom and the first matching type wins; the
            // Boolean picks action_type 1 for true and 2 for false.
            when (it.first) {
                is MirrorFeature -> reportUseFeatureDuration(1, if (it.second) 1 else 2)
                is ScissorsFeature -> reportUseFeatureDuration(2, if (it.second) 1 else 2)
                is Scissors3dFeature -> reportUseFeatureDuration(3, if (it.second) 1 else 2)
                is WindowFeature -> reportUseFeatureDuration(4, if (it.second) 1 else 2)
                is Mirror3dFeature -> reportUseFeatureDuration(5, if (it.second) 1 else 2)
            }
        }
        // Read through the type name ProjectUploadVModel rather than an injected instance; each
        // result's fields pass straight through to the upload report.
        ProjectUploadVModel.galoisZipResult.observe(this) {
            reportUploadGaloisZipResult(it.scanID, it.status, it.duration, it.file_size, it.fail_reason)
        }
        galoisDigVModel.directConnectBeginActionData.observe(this) {
            // Only a true value opens a direct-connect record, whereas the end observer below
            // reports every value it receives as the status.
            if (it) {
                reportDirectConnectBegin()
            }
        }
        galoisDigVModel.directConnectEndActionData.observe(this) {
            reportDirectConnectEnd(it)
        }
        DeviceVModel.notBindDeviceLive.observe(this) {
            // Null values are ignored; the device id falls back to an empty string when deviceInfo
            // or scanResultModel is null, and clearNotBindDevice is called only after the report
            // has been sent.
            if (it == null) return@observe
            val device = it.deviceInfo?.scanResultModel?.deviceId ?: ""
            reportDeviceNotBindDialogShow(device)
            DeviceVModel.clearNotBindDevice()
        }
        galoisDigVModel.floorChangeTipShow.observe(this) {
            reportFloorChangeTipShow(it)
        }
        galoisDigVModel.floorChangeTipClick.observe(this) {
            reportFloorChangeTipClick(it.first, it.second)
        }
        snackBarVModel.snackBarState.observe(this) {
            if (it == null) return@observe
            // Both snackbar observers split on the type "showTempWarning": that type goes to the
            // temperature-warning events and every other type to the generic snackbar events.
            if (it.type == "showTempWarning") {
                reportTempWarningShow()
            } else {
                reportSnackbarShow()
            }
        }
        snackBarVModel.uiDismissReason.observe(this) {
            if (it == null) return@observe
            // Here the state is the pair's nullable first element; a null state does not match the
            // temperature-warning type, so it goes to reportSnackbarDismiss with the pair's second
            // element as click name.
            if (it.first?.type == "showTempWarning") {
                reportTempWarningDismiss(it.second)
            } else {
                reportSnackbarDismiss(it.second)
            }
        }
    }

    private fun reportTempWarningShow() {
        // Same project fields as the snackbar events, but without the phone model or SoC name.
        val action =
            JSONObject()
                .let {
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("device_type", projectDataModel.deviceType.value)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onTempWarningShow", action, "onTempWarningShow")
        )
    }

    private fun reportTempWarningDismiss(clickName: Int) {
        // clickName is the dismiss reason's second element, as in reportSnackbarDismiss.
        val action =
            JSONObject()
                .let {
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("device_type", projectDataModel.deviceType.value)
                    it.put("click_name", clickName)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onTempWarningDismiss", action, "onTempWarningDismiss")
        )
    }

    @Suppress("SameParameterValue")
    private fun reportTarHashCheckedDialogShow(scanId: String) {
        // device_id comes from the project's current model and is an empty string when that model
        // or its device info is absent.
        val projectModel = projectDataModel.projectModelLive.value
        val deviceId = projectModel?.deviceInfo?.deviceId ?: ""
        val action =
            JSONObject()
                .let {
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("device_type", projectDataModel.deviceType.value)
                    it.put("scanID", scanId)
                    it.put("device_id", deviceId)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onTarHashCheckedDialogShow", action, "onTarHashCheckedDialogShow")
        )
    }

    private fun reportAlignFailedDialogClick(scanId: String, clickName: Int) {
        val serverProjectId = projectDataModel.serverProjectId2
        val offlineId = projectDataModel.projectModel.projectOfflineId
        val deviceType = projectDataModel.deviceType.value
        // algorithm_type is 1 only when isGaloisAlignCircleLive holds true; false or an unset
        // value gives 0. Both align reports read the flag the same way.
        val algorithmType =
            if (galoisAlgorithmModel.isGaloisAlignCircleLive.value == true) 1
            else 0
        // Click codes 1, 3 and 2 are sent as fixed text labels; any other code sends an empty
        // click_name.
        val clickNameStr = when (clickName) {
            1 -> "点击手动拼接"
            3 -> "点击重选拼接点"
            2 -> "点击删除点位"
            else -> ""
        }
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("click_name", clickNameStr)
                .put("device_type", deviceType)
                .put("algorithm_type", algorithmType)
        digVModel.dig(
            DigRequest(
                "alignFailedDialogClick",
                action.toString(),
                "alignFailedDialogClick"
            )
        )
    }

    private fun reportUploadGaloisZipResult(scanID: String?, status: Int, duration: Long, fileSize: Long, failReason: String?) {
        // Every argument goes into the payload unchanged; a null scanID or failReason leaves that
        // key out, because JSONObject.put with a null value stores nothing.
        val action =
            JSONObject()
                .let {
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("scanID", scanID)
                    it.put("status", status)
                    it.put("duration", duration)
                    it.put("file_size", fileSize)
                    it.put("fail_reason", failReason)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onUploadGaloisZipResult", action, "onUploadGaloisZipResult")
        )
    }

    private fun reportDirectConnectBegin() {
        val action =
            JSONObject()
                .let {
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onDirectConnectBegin", action, "onDirectConnectBegin")
        )
    }

    private fun reportDirectConnectEnd(status: Int) {
        // status is whatever directConnectEndActionData delivered, passed through without mapping.
        val action =
            JSONObject()
                .let {
                    it.put("project_id", projectDataModel.serverProjectId2)
                    it.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    it.put("status", status)
                    it.toString()
                }
        digVModel.dig(
            DigRequest("onDirectConnectEnd", action, "onDirectConnectEnd")
        )
    }

    /**
     * 拼接开始
     */
    private fun markAlignStart() {
        alignStartTime = System.currentTimeMillis()
    }

    private fun reportGeneratePlyResult(algorithmResult: GeneratePlyResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // duration counts from the latest markPlyStart; plyStartTime is never reset, so a result
        // without its own Started is measured from an earlier start.
        val duration = System.currentTimeMillis() - plyStartTime
        val scanId = algorithmResult.scanId
        // Any state other than Failed counts as success; the observer calls this only for Failed
        // and Success.
        val status = if (algorithmResult.algorithmState != AlgorithmState.Failed) 1 else 0
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("duration", duration)
                .put("scanID", scanId)
                .put("status", status)
                .toString()
        digVModel.dig(
            DigRequest("onGeneratePlyFinished", action, "onGeneratePlyFinished"), true
        )
    }

    /**
     * PLY生成开始
     */
    private fun markPlyStart() {
        plyStartTime = System.currentTimeMillis()
    }

    /**
     * 拼接结果上报
     */
    private fun reportAlignResult(algorithmResult: AlignResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // duration counts from the latest markAlignStart, which incremental align can also have
        // set.
        val duration = System.currentTimeMillis() - alignStartTime
        val scanId = algorithmResult.scanId
        val status = if (algorithmResult.algorithmState != AlgorithmState.Failed) 1 else 0
        // error_type is "code:msg" from the exception, for example code 12 with message timeout
        // gives "12:timeout"; without an exception it is an empty string.
        val reason = algorithmResult.exception?.let { "${it.code}:${it.msg}" } ?: ""
        val algorithmType =
            if (galoisAlgorithmModel.isGaloisAlignCircleLive.value == true) 1
            else 0
        val scanIdPair = algorithmResult.referredScanId
        val fileType = algorithmResult.plyFileType
        // is_floor_first is true when the scan is the first entry returned for its own floor; an
        // empty floor list gives null from firstOrNull, which never equals scanId, so it reports
        // false.
        val isFloorFirst = projectDataModel.getScansOnFloor(
            projectDataModel.getScanFloorIndex(scanId)
        ).firstOrNull()?.scanId == scanId
        // The re-align and incremental paths share the galoisAlign key and differ in is_first,
        // which is the string "0" here and "1" in reportIncrementalAlignResult.
        val json = JSONObject()
            .put("project_id", serverProjectId)
            .put("offline_id", offlineId)
            .put("duration", duration)
            .put("scanID", scanId)
            .put("status", status)
            .put("is_first", "0")
            .put("error_type", reason)
            .put("algorithm_type", algorithmType)
            .put("pair_scanID", scanIdPair)
            .put("algo_code", algorithmResult.workerFlag)
            .put("is_floor_first", isFloorFirst)
        // A null or zero plyFileType both send 0; any other value is sent unchanged.
        if (fileType == null || fileType == 0) json.put("file_type", 0)
        else json.put("file_type", fileType)
        val action = json.toString()
        digVModel.dig(
            DigRequest("galoisAlign", action, "galoisAlign")
        )
    }

    private fun reportIncrementalAlignResult(algorithmResult: IncrementalAlignResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = algorithmResult.scanId
        val status = if (algorithmResult.algorithmState != AlgorithmState.Failed) 1 else 0
        val duration = System.currentTimeMillis() - alignStartTime
        val reason = algorithmResult.exception?.let { "${it.code}:${it.msg}" } ?: ""
        val algorithmType =
            if (galoisAlgorithmModel.isGaloisAlignCircleLive.value == true) 1
            else 0
        val scanIdPair = algorithmResult.referredScanId
        // pose comes from the scan's stored matrixArray at report time, not from the result; a
        // scan id that projectDataModel cannot find passes null into
        // MatrixUtil.transposeMatrixString.
        val matrixString = projectDataModel.findScanById(scanId)?.matrixArray
        val pose = MatrixUtil.transposeMatrixString(matrixString)
        val fileType = algorithmResult.plyFileType
        val isFloorFirst = projectDataModel.getScansOnFloor(
            projectDataModel.getScanFloorIndex(scanId)
        ).firstOrNull()?.scanId == scanId
        // Unlike reportAlignResult, the same reason string fills both error_type and fail_reason,
        // pose is added, and dig is called with true as its second argument.
        val json = JSONObject()
            .put("project_id", serverProjectId)
            .put("offline_id", offlineId)
            .put("duration", duration)
            .put("scanID", scanId)
            .put("status", status)
            .put("is_first", "1")
            .put("error_type", reason)
            .put("fail_reason", reason)
            .put("algorithm_type", algorithmType)
            .put("pair_scanID", scanIdPair)
            .put("pose", pose)
            .put("algo_code", algorithmResult.workerFlag)
            .put("is_floor_first", isFloorFirst)
        if (fileType == null || fileType == 0) json.put("file_type", 0)
        else json.put("file_type", fileType)
        val action = json.toString()
        digVModel.dig(
            DigRequest("galoisAlign", action, "galoisAlign"), true
        )
    }

    /**
     * 拍摄结束上报
     */
    private fun reportShootFinish(
        scanId: String,
        status: Int,
        failReason: String? = ""
    ) {
        // status 1 comes only from a successful incremental align; every other caller passes 0. A
        // null failReason, such as a missing exception message, leaves fail_reason out of the
        // payload, while the default empty string keeps the key.
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("status", status)
                .put("fail_reason", failReason)
                .toString()
        digVModel.dig(
            DigRequest("galoisShootFinishAction", action, "galoisShootFinishAction"), true
        )
    }

    /**
     * 导入
     */
    private fun reportGaloisImport(scanId: String) {

        // wifiSignal keeps its previous value when Wi-Fi is not connected; reportShootResult uses
        // it in log text and as the file name for the local firmware fallback.
        if (NetWorkUtil.isWifiConnected(context)) {
            wifiSignal = "${NetWorkUtil.getConnectedWifiName(context)}"
        }
        // Import restarts the same shootStartTime as reportGaloisShootAction, so the galoisShoot
        // duration is measured from whichever of the two ran last.
        shootStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // panbie_type is 1 only when the auto-align LiveData holds true; false or no value gives
        // 0.
        val panBieType = if (shootSettingModel.getAutoAlign().value == true) 1 else 0
        val params = galoisDeviceModel.shotConfig.params
        val walkingParams = galoisDeviceModel.shotConfig.captureSpeed
        val nrShoots = params["nr_shoots"]
        val walkingS = params["walking_s"]
        // walking_s is compared with the three capture speed presets in order; a value equal to
        // highPrecision gives speed 2, and no match, including a missing key, falls back to 1.
        val speed = when (walkingS) {
            walkingParams.ordinaryPrecision -> 1
            walkingParams.highPrecision -> 2
            walkingParams.superPrecision -> 3
            else -> 1
        }
        val isJbus2 = galoisDeviceModel.isJbus2
        val hdrAmount = params["hdr_amount"]
        val expIndexMax = params["exp_index_max"]
        // tar_upload is 1 only when the current project model allows traffic upload; a missing
        // project model gives 0.
        val tarUpload = if (projectDataModel.projectModelLive.value?.allowTrafficUpload == true) 1 else 0
        val deviceId = projectDataModel.projectModelLive.value?.deviceInfo?.deviceId ?: ""
        val pointCloudDensity = galoisDeviceModel.shotConfig.metadata["pointCloudDensity"]
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("panbie_type", panBieType)
                .put("nr_shoots", nrShoots)
                .put("speed", speed)
                .put("speed_precision", walkingS)
                .put("hdr_amount", hdrAmount)
                .put("exp_index_max", expIndexMax)
                .put("tar_upload", tarUpload)
                .put("control_config", pointCloudDensity)
                .put("mode_type", if (shootSettingModel.isProfessionalMode()) "1" else "2")
                .put("device_id", deviceId)
                .put("process_type", if (isJbus2) "2" else "1")
                .put("process_type", if (galoisDeviceModel.p4Enabled) "2" else "1")
                .toString()
        digVModel.dig(
            DigRequest("galoisImportAction", action, "galoisImportAction"), true
        )
    }

    /**
     * 拍摄结束
     */
    private fun reportShootResult(result: ShootResult, exception: RsException? = null) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // duration runs from the latest shoot or import start, and shootStartTime is not reset
        // after a result is reported.
        val duration = System.currentTimeMillis() - shootStartTime
        val scanId = result.scanId
        val status = if (exception == null) 1 else 0
        // Code 400010 keeps only its message, any other exception becomes "code:msg", and no
        // exception gives an empty string; for example code 500 with message busy gives
        // "500:busy".
        val failReason = exception?.let { if (it.code == 400010) it.msg else "${it.code}:${it.msg}" } ?: ""

        // Collects component name and version pairs, first from firmwareVersionLive, otherwise
        // from a local text file. Because forEach returns Unit, the elvis branch runs only when
        // the live value is null; an empty list yields an empty object and skips the file.
        val firmwareVersionStrs = JSONObject()
        // panbie_type reads isAutoAlign() here, while the start and import reports read
        // getAutoAlign().value.
        val panbieType = if (shootSettingModel.isAutoAlign()) 1 else 0
        val pointCloudDensity = galoisDeviceModel.shotConfig.metadata["pointCloudDensity"]

        // 第一步 获取可用的组件版本
        galoisDeviceModel.firmwareVersionLive.value?.forEach { firmware ->
            firmwareVersionStrs.put(firmware.Name, firmware.Version)
            RsLog.logDefault("galoisFirmware埋点1" + "${wifiSignal}下的单个固件版本文本信息${firmware.Name}\t" + firmware.Version + "\n")
            if (firmware.Name.contains("auto3d_scan")) {
                firmware.Version.let {
                    it.compareTo("0.1.112")
                }
            }
        } ?: let {
            // 第二步 获取本地firmware目录记录的版本
            val firmwareFile = ProjectFileManager.getProjectDir("firmware")
            // A missing firmware directory or per-network file only logs; firmware_version is then
            // sent as the text of an empty JSON object, "{}".
            if (firmwareFile == null || !firmwareFile.exists()) {
                RsLog.logDefault("galoisFirmware " + "firmware工作目录不存在")
            } else {
                // The file is looked up in the project firmware directory by the last recorded
                // Wi-Fi name plus ".txt".
                val weiLianFile = File(firmwareFile.absolutePath + "/" + "${wifiSignal}" + ".txt")
                if (!weiLianFile.exists()) {
                    RsLog.logDefault("galoisFirmware" + "${wifiSignal}工作目录不存在")
                } else {
                    val firmwareContent = FileUtils.readFileContent(weiLianFile)
                    RsLog.logDefault("galoisFirmware埋点2" + "${wifiSignal}下的所有固件版本文本信息" + firmwareContent + "\n")
                    firmwareContent.split("\n").forEach { singleFirmwareLine ->
                        RsLog.logDefault("galoisFirmware埋点2" + "${wifiSignal}下的单个固件版本文本信息" + singleFirmwareLine + "\n")
                        // Each line is split on colons and only the first two pieces are used:
                        // "auto3d_scan:0.1.120" maps auto3d_scan to 0.1.120, a line without a
                        // colon is skipped, and for "a:b:c" the part c is dropped.
                        val nameAndVersion = singleFirmwareLine.split(":")
                        if (nameAndVersion.size > 1) {
                            // A name that appears on several lines ends with the version from its
                            // last line, since JSONObject.put replaces an existing key.
                            firmwareVersionStrs.put(nameAndVersion[0], nameAndVersion[1])
                        }
                    }
                }
            }
        }
        // firmware_version nests the collected object as a string inside this payload; error_group
        // is the exception code, or 0 when there is none.
        val json = JSONObject()
            .put("project_id", serverProjectId)
            .put("offline_id", offlineId)
            .put("duration", duration)
            .put("scanID", scanId)
            .put("status", status)
            .put("firmware_version", firmwareVersionStrs.toString())
            .put("error_detail", failReason)
            .put("error_group", exception?.code ?: 0)
            .put("control_config", pointCloudDensity)
            .put("panbie_type", panbieType)
        val action = json.toString()
        digVModel.dig(
            DigRequest("galoisShoot", action, "galoisShoot"), true
        )
        // Any failed shot, cancellation included, also sends onPanShootFailed with a user-facing
        // message.
        if (status == 0) {
            // device_id here comes from the shoot device in connectStatusLive, not from the
            // project model as in the start reports.
            val deviceId = galoisDeviceModel.connectStatusLive.value?.shootDeviceInfo?.deviceId ?: ""
            var messageShow: String? = exception?.msg
            // Code 400014 uses the rs_text_device_disconnected_when_shoot_tip text; codes that
            // GaloisError.isGaloisErrorCode rejects get the generic shoot-fail text formatted with
            // the code; accepted codes keep the exception's own message.
            if (exception?.code == 400014) {
                messageShow = getString(R.string.rs_text_device_disconnected_when_shoot_tip)
            } else {
                val showError = GaloisError.isGaloisErrorCode(exception?.code)
                if (!showError) {
                    messageShow = String.format(
                        getString(R.string.galois_text_exception_to_shoot_fail_content),
                        exception?.code
                    )
                }
            }
            val json = JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("firmware_version", firmwareVersionStrs.toString())
                .put("device_id", deviceId)
                .put("device_type", DeviceType.GALOIS.value)
                .put("fail_reason", messageShow)
                .put("panbie_type", panbieType)
            val action = json.toString()
            digVModel.dig(
                DigRequest("onPanShootFailed", action, "onPanShootFailed"), true
            )
        }
    }

    /**
     * 预览文件下载结束
     */
    private fun reportPreviewDownloadFinished(result: ShootResult, exception: RsException? = null) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // duration runs from previewStartTime, whose start point depends on which ShootResult
        // source set it last.
        val duration = System.currentTimeMillis() - previewStartTime
        val scanId = result.scanId
        val status = if (exception == null) 1 else 0
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("duration", duration)
                .put("scanID", scanId)
                .put("status", status)
                .toString()
        digVModel.dig(
            DigRequest("onPreviewFileDownloadFinished", action, "onPreviewFileDownloadFinished"), true
        )
        // 上报stream_ply参数
        val streamPlyStatus = result.streamPlyStatus ?: return
        val action1 = JSONObject()
            .put("project_id", serverProjectId)
            .put("offline_id", offlineId)
            .put("scanID", scanId)
            .put("status", streamPlyStatus)
            .toString()
        digVModel.dig(
            DigRequest("onGaloisStreamPlyEnd", action1, "onGaloisStreamPlyEnd"), true
        )
    }

    @Suppress("SameParameterValue")
    private fun reportDownloadTarResult(downloadResult: DownloadResult, contactStatus: Int) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // duration counts from the result's firstDownloadTimestamp to now, and durationPre is the
        // gap from that timestamp to the Started time stored for this scan. For example first
        // 1000, Started 1500 and now 4000 give duration 3000 and duration_pre 500; with no stored
        // start, 0 is used and duration_pre comes out negative.
        val firstDownloadTimestamp = downloadResult.firstDownloadTimestamp
        val duration = System.currentTimeMillis() - firstDownloadTimestamp
        val downloadTarStartTime = downloadTarStartTime[downloadResult.scanId] ?: 0L
        val durationPre = downloadTarStartTime - firstDownloadTimestamp
        val scanId = downloadResult.scanId
        val scanTar = projectDataModel.findScanById(scanId)
        val exist = if (scanTar != null) 1 else 0
        val status = if (downloadResult.exception == null) 1 else 0
        // On failure error_type packs code, message, whether the scan is known locally and the
        // Wi-Fi name, for example "7:timeout:exist=true:wifi=Lab"; success sends an empty string.
        val reason =
            downloadResult.exception?.let { "${it.code}:${it.msg}" + ":" + "exist=${exist != 0}" + ":" + "wifi=${NetWorkUtil.getConnectedWifiName(RsBase.application)}" } ?: ""

        // Action types up to and including FirstDownloadAutoRetry collapse to 0, and later ones
        // send their ordinal; try_cnt always sends the raw ordinal. If FirstDownloadAutoRetry had
        // ordinal 1, ordinal 3 would give action_type 3 and try_cnt 3, and ordinal 1 would give 0
        // and 1.
        var actionType = if (downloadResult.downloadActionType.ordinal <= DownloadResult.DownloadActionType.FirstDownloadAutoRetry.ordinal) 0
        else downloadResult.downloadActionType.ordinal
        // failReason prefers the throwable's message; without one the "code:msg" template is used,
        // and on success, with no exception, both parts render as the text null.
        var failReason = downloadResult.exception?.throwable?.message ?: "${downloadResult.exception?.code}:${downloadResult.exception?.msg}"
        var tryCnt = downloadResult.downloadActionType.ordinal
        // The access point mode "g" is sent as "2.4G" and "a" as "5G"; any other value, including
        // null, passes through unchanged.
        val wifiApMode = when (val mode = galoisDeviceModel.wifiApModeLive.value) {
            "g" -> "2.4G"
            "a" -> "5G"
            else -> mode
        }

        // Results that went through a hash check send onTarHashCheckedResult with timing and
        // status first, in addition to the downloadTar event below.
        if (downloadResult.isTarHashChecked) {
            val digKey = "onTarHashCheckedResult"
            val digMessage =
                JSONObject()
                    .let {
                        it.put("project_id", serverProjectId)
                        it.put("offline_id", offlineId)
                        it.put("project_id", serverProjectId)
                        it.put("duration", duration)
                        it.put("duration_pre", durationPre)
                        it.put("scanID", scanId)
                        it.put("status", status)
                        it.toString()
                    }
            digVModel.dig(
                DigRequest(digKey, digMessage, digKey), true
            )
        }

        val digKey = "downloadTar"
        val digMessage =
            JSONObject()
                .let {
                    it.put("project_id", serverProjectId)
                    it.put("offline_id", offlineId)
                    it.put("duration", duration)
                    it.put("duration_pre", durationPre)
                    it.put("scanID", scanId)
                    it.put("status", status)
                    it.put("error_type", reason)
                    it.put("fail_reason", failReason)
                    it.put("action_type", actionType)
                    it.put("try_cnt", tryCnt)
                    it.put("wifi_channel", wifiApMode)
                    // contact_status is the caller's argument and exist is 1 when projectDataModel
                    // knows the scan, 0 otherwise.
                    it.put("contact_status", contactStatus)
                    it.put("exist", exist)
                    it.toString()
                }
        digVModel.dig(
            DigRequest(digKey, digMessage, digKey), true
        )
    }

    /**
     * 拍摄过程中打开特征编辑
     */
    private fun reportEnterFeatureEditWhenShooting() {
        // Uses the scan id of the latest galoisDeviceModel.shootResultLive value and sends nothing
        // when that has no value, even if the shot came through galoisShootVModel.
        val scanId = galoisDeviceModel.shootResultLive.value?.scanId ?: return
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .toString()
        digVModel.dig(
            DigRequest(
                "onEnterFeatureEditWhenShooting",
                action,
                "onEnterFeatureEditWhenShooting"
            )
        )
    }

    /**
     * 拍摄开始
     */
    private fun reportGaloisShootAction(scanId: String) {

        // Builds the same fields as reportGaloisImport under the galoisShootAction key, including
        // refreshing wifiSignal only while Wi-Fi is connected.
        if (NetWorkUtil.isWifiConnected(context)) {
            wifiSignal = "${NetWorkUtil.getConnectedWifiName(context)}"
        }

        // Restarts the shoot clock that reportShootResult subtracts from when it computes the
        // galoisShoot duration.
        shootStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val panBieType = if (shootSettingModel.getAutoAlign().value == true) 1 else 0
        val params = galoisDeviceModel.shotConfig.params
        val walkingParams = galoisDeviceModel.shotConfig.captureSpeed
        val nrShoots = params["nr_shoots"]
        val walkingS = params["walking_s"]
        // Same speed mapping as the import report: the three presets give 1, 2 and 3, and anything
        // else gives 1.
        val speed = when (walkingS) {
            walkingParams.ordinaryPrecision -> 1
            walkingParams.highPrecision -> 2
            walkingParams.superPrecision -> 3
            else -> 1
        }
        val isJbus2 = galoisDeviceModel.isJbus2
        val hdrAmount = params["hdr_amount"]
        val expIndexMax = params["exp_index_max"]
        val tarUpload = if (projectDataModel.projectModelLive.value?.allowTrafficUpload == true) 1 else 0
        val deviceId = projectDataModel.projectModelLive.value?.deviceInfo?.deviceId ?: ""
        val pointCloudDensity = galoisDeviceModel.shotConfig.metadata["pointCloudDensity"]
        val action =
            JSONObject()
                .put("project_id", serverProjectId)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .put("panbie_type", panBieType)
                .put("nr_shoots", nrShoots)
                .put("speed", speed)
                .put("speed_precision", walkingS)
                .put("hdr_amount", hdrAmount)
                .put("exp_index_max", expIndexMax)
                .put("tar_upload", tarUpload)
                .put("control_config", pointCloudDensity)
                .put("mode_type", if (shootSettingModel.isProfessionalMode()) "1" else "2")
                .put("device_id", deviceId)
                .put("process_type", if (isJbus2) "2" else "1")
                .put("process_type", if (galoisDeviceModel.p4Enabled) "2" else "1")
                .toString()
        digVModel.dig(
            DigRequest("galoisShootAction", action, "galoisShootAction"), true
        )
    }

    private fun reportPanoramaActionClick(scanId: String, clickName: String, param: Bundle?) {
        // The Bundle is optional. mode is added only when isInShootOrProcess is true, and
        // Bundle.getBoolean yields false for a missing key, so mode is either true or absent;
        // extra_data is added only when present and non-empty.
        val action =
            JSONObject()
                .let { json ->
                    param?.also { itParam ->
                        itParam.getBoolean("isInShootOrProcess").let {
                            if (it) json.put("mode", it)
                        }
                        itParam.getString("extra_data")?.takeIf { it.isNotEmpty() }?.let {
                            json.put("extra_data", it)
                        }
                    }
                    json.put("scanID", scanId)
                    json.put("project_id", projectDataModel.serverProjectId2)
                    json.put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    json.put("click_name", clickName)
                    json.put("device_type", projectDataModel.deviceType.value)
                    json.toString()
                }
        digVModel.dig(
            DigRequest("panoramaActionClick", action, "panoramaActionClick")
        )
    }
}
