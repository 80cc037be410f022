/*
 * Turns pan-device, shooting, encoding and algorithm events into JSON analytics payloads and sends
 * each one through digVModel.dig. Five view models are created lazily in the activity's
 * ViewModelStore by reflective factories. onViewModelAvailable subscribes to their LiveData and
 * routes each result to one of the report methods. Two timestamps tie the reports together.
 * shootStartTime is set by reportPanShootAction and read by reportPanShoot. scanStartTime is set
 * by markScanStart and read by reportPanCreate. A report made before its start call measures from
 * 0, so its duration equals the current epoch milliseconds.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GimbalOperationStatus
import com.lansaren.android.algorithm.PanoramaQualityCheckResult
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.device.PanShootResult
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.vm.PanShootVModel
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.ToastUtil
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import com.ellario.android.viewmodel.AvifCompressVModel
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.WarningVModel
import org.json.JSONObject

/**
 * Each report reads project and offline ids from projectDataModel, the current scan id from
 * commonShootVModel, and temperature and voltage from WarningVModel at the moment it is sent.
 */
class PanDigFrag : BaseDigFrag() {

    /**
     * Built on first use with the activity's ViewModelStore and the custom factory below, so
     * creation needs the fragment to be attached to an activity.
     */
    private val panDeviceVModelLazy: Lazy<PanDeviceVModel> =
        ViewModelLazy(PanDeviceVModel::class, { requireActivity().viewModelStore }, {
            // Calls the public constructor that takes a ModuleScope, passing this fragment's
            // module scope, then binds the new model before returning it; the model class must
            // declare the constructor and both bind methods.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        return modelClass.getConstructor(ModuleScope::class.java).newInstance(
                            this@PanDigFrag.getFragmentModuleScope()
                        ).also {
                            // Binding runs inside also, on the new instance before it is returned,
                            // so the first reader of the lazy value already sees a bound model.
                            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(
                                it, requireActivity().viewModelStore
                            )
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                .invoke(it, commonViewModel)
                        }
                    } catch (e: InstantiationException) {
                        // Only InstantiationException and IllegalAccessException are wrapped; a
                        // missing constructor or method, or an exception thrown inside one,
                        // propagates as thrown.
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Same reflective construction and binding as the device model, for the shooting view model.
     */
    private val panShootVModel: Lazy<PanShootVModel> =
        ViewModelLazy(PanShootVModel::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        return modelClass.getConstructor(ModuleScope::class.java).newInstance(
                            this@PanDigFrag.getFragmentModuleScope()
                        ).also {
                            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(
                                it, requireActivity().viewModelStore
                            )
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                .invoke(it, commonViewModel)
                        }
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Same construction pattern; its encodeResultLiveData feeds reportAvifEncode.
     */
    private val avifCompressVModel: Lazy<AvifCompressVModel> =
        ViewModelLazy(AvifCompressVModel::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        return modelClass.getConstructor(ModuleScope::class.java).newInstance(
                            this@PanDigFrag.getFragmentModuleScope()
                        ).also {
                            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(
                                it, requireActivity().viewModelStore
                            )
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                .invoke(it, commonViewModel)
                        }
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Same construction pattern; its depth-estimation and panorama-alignment results trigger
     * reportPanCaptureFinish.
     */
    private val baseAlgorithmModelLazy: Lazy<BaseAlgorithmModel> =
        ViewModelLazy(BaseAlgorithmModel::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        return modelClass.getConstructor(ModuleScope::class.java).newInstance(
                            this@PanDigFrag.getFragmentModuleScope()
                        ).also {
                            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(
                                it, requireActivity().viewModelStore
                            )
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                .invoke(it, commonViewModel)
                        }
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Same construction pattern; supplies the temperature and voltage values added to every
     * report.
     */
    private val warningVModel: Lazy<WarningVModel> =
        ViewModelLazy(WarningVModel::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        return modelClass.getConstructor(ModuleScope::class.java).newInstance(
                            this@PanDigFrag.getFragmentModuleScope()
                        ).also {
                            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(
                                it, requireActivity().viewModelStore
                            )
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                .invoke(it, commonViewModel)
                        }
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Reading value creates the model on the first call, which calls requireActivity and throws if
     * the fragment is detached.
     */
    fun getAvifCompressVModel(): AvifCompressVModel {
        return avifCompressVModel.value
    }

    fun getPanShootVModel(): PanShootVModel {
        return panShootVModel.value
    }

    fun getWarningVModel(): WarningVModel {
        return warningVModel.value
    }

    /**
     * Reports one AVIF encoding batch; the observer passes avifSize and jpgSize already divided by
     * 1024.
     */
    fun reportAvifEncode(
        status: Boolean,
        cost: Long,
        count: Long,
        failReason: String,
        avifSize: Float,
        jpgSize: Float
    ) {
        val offlineId = projectDataModel.getOfflineId()
        val projectId = projectDataModel.getProjectId()
        // Integer division, for example cost 1000 and count 3 gives 333; a zero count reports -1
        // instead of dividing by zero.
        val averageCost = if (count != 0L) cost / count else -1L
        val obj = JSONObject().put("project_id", projectId).put("offline_id", offlineId)
            .put("scanID", commonShootVModel.currentShootingScanId)
            .put("device_type", projectDataModel.getDeviceType())
            .put("status", status)//是否编码成功
            .put("total_cost", cost)//avif编码时长
            .put("total_count", count)
            .put("average_cost", averageCost)
            .put("fail_reason", failReason)
            .put("avif_size", avifSize)
            .put("jpg_size", jpgSize)
            .put("temp", getWarningVModel().temperature)
            .put("voltage", getWarningVModel().voltage)
        // The event name is passed both as the first and the third argument of DigRequest.
        digVModel.dig(DigRequest("AvifEncoderAction", obj.toString(), "AvifEncoderAction"))
    }

    // JVM name apart from the base class's baseAlgorithmModel getter.
    @JvmName("baseAlgorithmModelOfLazy")
    private fun getBaseAlgorithmModel(): BaseAlgorithmModel = baseAlgorithmModelLazy.value

    /**
     * Private accessor for the lazily created device model; every device read in this class goes
     * through it.
     */
    @JvmName("panDeviceVModelOfLazy")
    private fun getPanDeviceVModel(): PanDeviceVModel = panDeviceVModelLazy.value


    /**
     * Reports creation of a panorama. The duration is measured from markScanStart, which the
     * LOW_PIC_GENERATE observer calls only when that step has no exception. If that step fails,
     * the previous scan's start time is kept.
     */
    fun reportPanCreate(
        pan_scanID: String,
        ret: RsException?, score: Float,
        alg_ret: Int?,
        qcStatus: Boolean,
        check_error_code: String?
    ) {
        // With scanStartTime still 0 this value is the current epoch millis rather than a scan
        // duration.
        val cost = System.currentTimeMillis() - scanStartTime
        val offlineId = projectDataModel.getOfflineId()
        val projectId = projectDataModel.getProjectId()
        // A null exception means success; any exception marks the report as failed.
        val isSuccess = ret == null
        val status = if (isSuccess) {
            1
        } else {
            0
        }
        // A null setting reports false.
        val isTopPan =
            commonShootVModel.panShootSetting
                .value?.completeScanEnable ?: false//下一次拍是否为最后一次
        val deviceId = getPanDeviceVModel().panUid
        // On failure this is "code:msg" from the exception; on success it is empty.
        val fil = if (isSuccess) {
            ""
        } else {
            "${ret?.code}:${ret?.msg}"
        }
        // When shotConfig is null or quality checking is off, check_status and check_error_code
        // are left out.
        val config = getPanShootVModel().shotConfig
        // The score is scaled and truncated, for example 0.876 becomes 87. A null alg_ret is sent
        // as 0.
        val obj = JSONObject().put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("duration", cost)
            .put("status", status)
            .put("scanID", pan_scanID)
            .put("is_top", isTopPan)
            .put("device_id", deviceId)
            .put("firmware_version", "")
            .put("fail_reason", fil)
            .put("score", (score * 100).toInt())
            .put("error_code", alg_ret ?: 0)
            .put("temp", getWarningVModel().temperature)
            .put("voltage", getWarningVModel().voltage)
        //开启质检才返回
        if (config != null && config.enableQualityCheck) {
            obj.put("check_status", qcStatus)
            // With org.json, putting a null value removes the key, so a null check_error_code
            // leaves the field out.
            obj.put("check_error_code", check_error_code)
        }
        digVModel.dig(DigRequest("panCreatePanorama", obj.toString(), "panCreatePanorama"))
    }

    /**
     * Reports the end of a capture and then ends the trace scan. endScan runs after every call,
     * whether or not ret is null. A failed move, a failed depth estimation and a finished
     * alignment all call this method.
     */
    fun reportPanCaptureFinish(ret: RsException?) {
        val projectId = projectDataModel.getProjectId()
        // Despite its name this holds the offline id, sent as offline_id.
        val avmSubmitSTime = projectDataModel.getOfflineId()
        val pan_scanID = commonShootVModel.currentShootingScanId
        val status = if (ret == null) 1 else 0
        // fail_reason uses the exception's toString here, not the "code:msg" form used by the
        // other reports.
        val fail_reason = ret?.toString() ?: ""
        val obj = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", avmSubmitSTime)
            .put("scanID", pan_scanID)
            .put("status", status)
            .put("fail_reason", fail_reason)
            .put("temp", getWarningVModel().temperature)
            .put("voltage", getWarningVModel().voltage)
        digVModel.dig(DigRequest("onPanCaptureFinish", obj.toString(), "onPanCaptureFinish"))
        RSTraceWrapper.sharedInstance().endScan()
    }

    /**
     * The observer calls this only when an OSC_PIC_GENERATE result has a gimbal state other than
     * RIGHT; that state is sent as fail_reason.
     */
    fun reportPanOperationError(result: PanShootResult) {
        val offlineId = projectDataModel.getOfflineId()
        val projectId = projectDataModel.getProjectId()
        val deviceId = getPanDeviceVModel().panUid

        val obj = JSONObject().put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("scanID", commonShootVModel.currentShootingScanId)
            .put("device_id", deviceId)
            .put("firmware_version", "")
            .put("fail_reason", result.gimbalOperationState)
        digVModel.dig(
            DigRequest("onPanOperationStateError", obj.toString(), "onPanOperationStateError")
        )
    }

    /**
     * Reports a finished or failed shoot. The duration is measured from shootStartTime, which
     * reportPanShootAction sets when the move starts. The FAILED path passes no angles.
     */
    fun reportPanShoot(ret: RsException?, angleEntities: List<AngleEntity>? = null) {
        //拍的时长
        val cost = System.currentTimeMillis() - shootStartTime
        // Debug builds show the duration and focus flag as a toast before the report is built.
        if (RsBase.isDebug) {
            ToastUtil.showShortMessage("拍摄时长：${cost} 是否对焦：${getPanDeviceVModel().panShootFocus}")
        }
        // Counts the angles that carry an exception, for example 3 out of 12 gives 3; a null or
        // empty list gives 0.
        val appear_error = if (angleEntities.isNullOrEmpty()) 0 else angleEntities.count {
            it.appearedException != null
        }
        val offlineId = projectDataModel.getOfflineId()
        val projectId = projectDataModel.getProjectId()
        val isSuccess = ret == null
        val status = if (isSuccess) 1 else 0
        val isTop =
            commonShootVModel.panShootSetting
                .value?.completeScanEnable ?: false//下一次拍是否为最后一次
        val deviceId = getPanDeviceVModel().panUid
        // On success error_group is a fixed text and error_detail is empty; on failure they are
        // the exception code and "code:msg".
        val error_group = if (isSuccess) {
            "未知问题"
        } else {
            ret?.code.toString()
        }
        val error_detail = if (isSuccess) {
            ""
        } else {
            "${ret?.code}:${ret?.msg}"
        }

        val circleCount = getPanShootVModel().circleNum.value
        val motorSpeed = CaptureGlobal.panMotorSpeed
        // Without a global motor speed, both the upper and lower speeds are reported as -1.
        val upMotorSpeed =
            if (motorSpeed == null) -1 else motorSpeed.upMotorSpeed
        val downMotorSpeed =
            if (motorSpeed == null) -1 else motorSpeed.downMotorSpeed
        val fov = getPanShootVModel().fov.value
        val debugSetting = getPanShootVModel().debugSetting
        // is_focus is 1 only when the device focus flag is set and the project is not 16k,
        // matching the rule in reportPanShootAction.
        val obj = JSONObject().put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("duration", cost)
            .put("status", status)
            .put("scanID", commonShootVModel.currentShootingScanId)
            .put("is_top", isTop)
            .put("device_id", deviceId)
            .put("firmware_version", "")
            .put("error_group", error_group)
            .put("error_detail", error_detail)
            .put("is_16k", if (projectDataModel.is16k()) 1 else 0)
            .put(
                "is_focus",
                if (getPanDeviceVModel().panShootFocus && !projectDataModel.is16k()) 1 else 0
            )
            .put("circle_cnt", circleCount)
            .put("fov", fov)
            .put("picture_cnt", getPanShootVModel().panColumn)
            .put("temp", getWarningVModel().temperature)
            .put("voltage", getWarningVModel().voltage)
            .put("appear_error", appear_error)
            .put("pic_width", getPanShootVModel().maxPicSize)// max pic size
            .put("upper_speed", upMotorSpeed)// 上柱马达速度，默认-1
            .put("lower_speed", downMotorSpeed)// 下柱马达速度，默认-1
            .put("shoot_style", debugSetting.shootStyle)//对焦方式
            .put("shoot_focus_style", debugSetting.afStyle)//对焦类型
            .put("shoot_mf_distance", debugSetting.focusDistance)//手动对焦距离
        digVModel.dig(
            DigRequest("panShoot", obj.toString(), "panShoot")
        )
    }

    /**
     * Set only by reportPanShootAction; it stays 0 until the first move start is reported.
     */
    private var shootStartTime = 0L

    /**
     * Resets shootStartTime before it builds the payload. For reportPanShoot to measure one shoot,
     * this must run first, on the STARTED move result.
     */
    fun reportPanShootAction() {
        shootStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.getOfflineId()
        val projectId = projectDataModel.getProjectId()
        val pan_scanID = commonShootVModel.currentShootingScanId
        val deviceId = getPanDeviceVModel().panUid
        // A null shoot setting reports is_top as false.
        val isWillShooting =
            commonShootVModel.panShootSetting
                .value?.completeScanEnable ?: false//下一次拍是是否为最后一次
        val isFocus = getPanDeviceVModel().panShootFocus && !projectDataModel.is16k()
        val is16k = projectDataModel.is16k()
        val circleCount = getPanShootVModel().circleNum.value
        val fov = getPanShootVModel().fov.value
        val picCount = getPanShootVModel().panColumn
        // mode_type is always sent as 1.
        val obj = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineId)
            .put("scanID", pan_scanID)
            .put("device_id", deviceId)
            .put("firmware_version", "")
            .put("is_top", isWillShooting)
            .put("is_focus", if (isFocus) 1 else 0)
            .put("is_16k", if (is16k) 1 else 0)
            .put("circle_cnt", circleCount)
            .put("fov", fov) // 拍摄fov
            .put("picture_cnt", picCount) // 单圈单目拍摄张数
            .put("mode_type", 1)
            .put("temp", getWarningVModel().temperature)
            .put("voltage", getWarningVModel().voltage)
        digVModel.dig(DigRequest("panShootAction", obj.toString(), "panShootAction"))
    }

    /**
     * Set only by markScanStart and read by reportPanCreate.
     */
    private var scanStartTime = 0L

    fun markScanStart() {
        scanStartTime = System.currentTimeMillis()
    }

    /**
     * super runs first. The duration is measured from getGeneratePlyStartTime, and the status is 1
     * only for a null exception.
     */
    override fun onGeneratePlyFinished(ret: RsException?) {
        super.onGeneratePlyFinished(ret)
        val projectId = projectDataModel.getProjectId()
        val avmSubmitSTime = projectDataModel.getOfflineId()
        val pan_scanID = commonShootVModel.currentShootingScanId
        val status = if (ret == null) 1 else 0
        val cost = System.currentTimeMillis() - getGeneratePlyStartTime()
        val obj = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", avmSubmitSTime)
            .put("scanID", pan_scanID)
            .put("status", status)
            .put("duration", cost)
            .put("temp", getWarningVModel().temperature)
            .put("voltage", getWarningVModel().voltage)
        digVModel.dig(DigRequest("onPlyGenerate", obj.toString(), "onPlyGenerate"))
    }

    /**
     * The observers use this fragment as lifecycle owner, and reaching each model here creates it
     * if it does not exist yet.
     */
    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        // Null results are ignored. Each state branch returns early for install-inspection moves,
        // so those moves are never reported.
        getPanDeviceVModel().moveResult.observe(this) { result ->
            result ?: return@observe
            // STARTED starts the shoot timer and reports the action that FINISHED or FAILED later
            // measures against.
            if (result.state == PanMoveResult.State.STARTED) {
                if (result.forInstallInspection) {//安装自检动作不打点
                    return@observe
                }
                //开始拍摄，记录开始时间
                reportPanShootAction()

            } else if (result.state == PanMoveResult.State.FINISHED) {
                if (result.forInstallInspection) {//安装自检动作不打点
                    return@observe
                }
                // 拍摄结束
                reportPanShoot(
                    result.exception,
                    result.angles
                )
            } else if (result.state == PanMoveResult.State.FAILED) {
                if (result.forInstallInspection) {//安装自检动作不打点
                    return@observe
                }
                reportPanShoot(
                    result.exception
                )
                reportPanCaptureFinish(result.exception)
            }
        }
        // Unlike the other observers, this one has no null guard; the result's fields are read
        // directly.
        getPanShootVModel().panShootResult.observe(this) { result ->
            if (result.state == PanShootResult.State.LOW_PIC_GENERATE) {
                // Only a successful low-resolution generation starts the scan timer, so a failed
                // one leaves the earlier start time in place.
                if (result.exception == null) {
                    //低分辨率生成，为拍摄成功标志
                    markScanStart()
                }
            } else if (result.state == PanShootResult.State.OSC_PIC_GENERATE) {
                //抓取原图生成
                reportPanCreate(
                    result.scanId,
                    result.exception,
                    result.score,
                    result.algorithmErrorCode, result.qualityCheckResult == PanoramaQualityCheckResult.OK,
                    result.qualityCheckErrorJson
                )
                //操作状态在此处判断
                if (result.gimbalOperationState != GimbalOperationStatus.RIGHT) {
                    //全景动作操作异常日志
                    reportPanOperationError(result)
                }
            }
        }
        // Byte sizes are converted to kilobytes, for example 2048 becomes 2.0.
        getAvifCompressVModel().encodeResultLiveData.observe(this) { t ->
            t ?: return@observe
            reportAvifEncode(
                t.status, t.totalCost, t.totalCount, t.enoder_msg,
                t.avif_size / 1024f,
                t.jpg_size / 1024f
            )
        }

        // Only a failed depth estimation closes the capture; all other states are ignored.
        getBaseAlgorithmModel().depthEstimationResult.observe(this) { result ->
            when (result.algorithmState) {
                AlgorithmState.Failed -> {
                    reportPanCaptureFinish(result.rsException)
                }
                else -> {
                }
            }
        }

        // A failed alignment closes the capture with its exception, and a successful one closes it
        // with null; other states are ignored.
        getBaseAlgorithmModel().alignPanoramaResult.observe(this) { result ->
            when (result.algorithmState) {
                AlgorithmState.Failed -> {
                    reportPanCaptureFinish(result.rsException)
                }
                AlgorithmState.Success -> {
                    reportPanCaptureFinish(null)
                }
                else -> {
                }
            }
        }
    }
}
