/*
 * Reports capture-lifecycle events as tracking records through wsVModel. In onViewModelAvailable
 * the fragment subscribes to results from the algorithm, shoot and render view models. Each
 * handler picks a report method by the result's state. Each report method builds a string map with
 * the offline id, server project id and device type, then adds a key of
 * "serverProjectId:offlineId", with ":scanId" appended where a scan is involved. It fills the
 * matching WsRecorder entry with the map and key and passes it to sendRecord. Two start timestamps
 * shared between paired start and result reports supply the duration fields, and a paused flag
 * limits the capture-start report to the first resume.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.model.MultiManualAlignResult
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ws.WsRecorder
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.State
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.WsVModel
import com.ellario.android.viewmodel.model.ShootProcessResult

/**
 * Open base fragment for the capture screens; subclasses inherit both the shared view models and
 * the automatic event reporting wired up in onViewModelAvailable.
 */
open class BaseWsFrag : BaseFragment() {

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_dig_base
    }

    /**
     * Each view model below passes the activity's ViewModelStore and the reflective module factory
     * to ViewModelLazy, so fragments of one activity resolve the same store rather than a
     * per-fragment one.
     */
    val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    val wsVModel: WsVModel by ViewModelLazy(
        WsVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    val renderViewModel: RenderViewModel by ViewModelLazy(
        RenderViewModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    val baseAlgorithmModel: BaseAlgorithmModel by ViewModelLazy(
        BaseAlgorithmModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    /**
     * 通过反射以模块作用域构造 ViewModel，并绑定 Activity 的 ViewModelStore 与 CommonViewModel
     */
    private fun moduleViewModelFactory(): ViewModelProvider.Factory {
        // Every model class created here must expose a public constructor taking ModuleScope plus
        // public bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel) methods,
        // looked up by exact name and parameter type.
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    // Construction comes first so the two bind calls can run on the new instance
                    // before it is handed back to the provider.
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(model, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(model, commonViewModel)
                    return model
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }

    /**
     * Written by reportPicAlgorithmStart and read by reportPicAlgorithmResult; it stays 0 until
     * the first panorama start is reported.
     */
    private var panoramaStartTime: Long = 0

    /**
     * Written by reportManualStart and read by reportManualAlign to measure how long manual
     * alignment took.
     */
    private var manualStartTime: Long = 0

    // 暂停过一次后，再次 onResume 不再上报拍摄开始
    private var paused = false

    /**
     * Manual-align result report: status is "1" when result.changed is true, otherwise "0".
     */
    fun reportManualAlign(result: MultiManualAlignResult) {
        val status = result.changed
        // Example: manualStartTime 1000 and now 4500 give duration "3500". If reportManualStart
        // never ran, the start is 0 and the duration equals the current epoch milliseconds.
        val duration = System.currentTimeMillis() - manualStartTime
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程id
        params["project_id"] = serverProjectId // 工程id
        params["device_type"] = deviceType.toString()
        params["duration"] = duration.toString()
        params["status"] = (if (status) 1 else 0).toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_MANUAL_START_SUCCESS.fillParams(
                params,
                "$serverProjectId:$offlineId"
            )
        )
    }


    /**
     * Chooses between a new-project and a modify-project start record based on whether the project
     * data model reports an empty project.
     */
    fun reportCaptureStart() {
        val isCreate = projectDataModel.isProjectEmpty()
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程id
        params["device_type"] = deviceType.toString() // 设备类型
        // A new project sends no project_id, and its key is the offline id alone, because no
        // server id is included on this path.
        if (isCreate) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_NEW.fillParams(
                    params, offlineId
                )
            )
        } else {
            // Only the modify path adds project_id, and its key joins both ids, e.g. "S1:L1".
            params["project_id"] = serverProjectId // 工程id
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_MODIFY.fillParams(
                    params,
                    "$serverProjectId:$offlineId"
                )
            )
        }
    }

    /**
     * Reports device connection state. SUCCESS maps to connected, STARTED maps to connection
     * start, and every other state, including a null result, maps to the unconnected record.
     */
    fun reportDeviceState(result: ConnectResult?) {
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线id
        params["project_id"] = serverProjectId // 工程id
        params["device_type"] = deviceType.toString() // 设备类型
        if (result?.state == State.SUCCESS) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DEVICE_STATE_CONNECTED.fillParams(
                    params,
                    "$serverProjectId:$offlineId"
                )
            )
        } else if (result?.state == State.STARTED) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DEVICE_STATE_START.fillParams(
                    params, "$serverProjectId:$offlineId"
                )
            )
        } else {
            // With a null result or no rsException, errCode is null and Kotlin's toString yields
            // the text "null", while the message falls back to an empty string.
            val errCode = result?.rsException?.code
            val errMsg = result?.rsException?.msg
            params["error_code"] = errCode.toString() // 错误码
            params["error_msg"] = errMsg ?: "" // 错误信息
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DEVICE_STATE_UN_CONNECTED.fillParams(
                    params,
                    "$serverProjectId:$offlineId"
                )
            )
        }
    }

    /**
     * Delete-scan start report; a null result or missing scanId leaves scan_id empty and the key
     * ends with a bare colon, e.g. "S1:L1:".
     */
    fun reportDeleteScanStart(result: DeleteScanResult?) {
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val scanId = result?.scanId ?: ""
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId// 离线工程id
        params["project_id"] = serverProjectId
        params["device_type"] = deviceType.toString()
        params["scan_id"] = scanId
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_DELETE_SCAN_START.fillParams(
                params,
                "$serverProjectId:$offlineId:$scanId"
            )
        )
    }

    /**
     * Decides success by whether result.exception is null, not by the algorithm state, so a null
     * result also takes the success branch with an empty scan id.
     */
    fun reportDeleteScanResult(result: DeleteScanResult?) {
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val scanId = result?.scanId ?: ""
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程id
        params["project_id"] = serverProjectId //   项目id
        params["device_type"] = deviceType.toString() // 设备类型
        params["scan_id"] = scanId // 删除的扫描 ID
        if (result?.exception == null) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DELETE_SCAN_SUCCESS.fillParams(
                    params,
                    "$serverProjectId:$offlineId:$scanId"
                )
            )
        } else {
            // Safe calls are kept although this branch implies a non-null exception, since result
            // itself is nullable to the compiler.
            val errCode = result?.exception?.code
            val errMsg = result?.exception?.msg
            params["error_code"] = errCode.toString() // 错误码
            params["error_msg"] = errMsg ?: "" // 错误信息
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DELETE_SCAN_FAIL.fillParams(
                    params,
                    "$serverProjectId:$offlineId:$scanId"
                )
            )
        }
    }

    /**
     * Generate-ply start report, keyed by project ids plus scan id, with scan_id falling back to
     * empty when absent.
     */
    fun reportGeneratePlyStart(result: GeneratePlyResult?) {
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val scanId = result?.scanId ?: ""
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程id
        params["project_id"] = serverProjectId
        params["device_type"] = deviceType.toString()
        params["scan_id"] = scanId
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_PLY_START.fillParams(
                params,
                "$serverProjectId:$offlineId:$scanId"
            )
        )
    }

    /**
     * Used for both Success and Failed states; the branch is chosen solely by whether an exception
     * is attached.
     */
    fun reportGeneratePlyResult(result: GeneratePlyResult?) {
        val isSuccess = result?.exception == null
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val scanId = result?.scanId ?: ""
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程id
        params["project_id"] = serverProjectId // 工程id
        params["device_type"] = deviceType.toString() // 设备类型
        params["scan_id"] = scanId // 扫描文件 ID
        if (isSuccess) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_PLY_SUCCESS.fillParams(
                    params,
                    "$serverProjectId:$offlineId:$scanId"
                )
            )
        } else {
            val errCode = result?.exception?.code
            val errMsg = result?.exception?.msg
            // A missing exception code becomes the text "null" here, and a missing message becomes
            // empty.
            params["error_code"] = errCode.toString() // 错误码
            params["error_msg"] = errMsg ?: "" // 错误信息
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_PLY_FAIL.fillParams(
                    params,
                    "$serverProjectId:$offlineId:$scanId"
                )
            )
        }
    }

    /**
     * Stamps manualStartTime before sending, so a later reportManualAlign can compute its duration
     * from this moment.
     */
    fun reportManualStart() {
        manualStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程 id
        params["project_id"] = serverProjectId // 工程 id
        params["device_type"] = deviceType.toString() // 设备类型
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_MANUAL_START.fillParams(
                params,
                "$serverProjectId:$offlineId"
            )
        )
    }

    /**
     * The result argument is not read; the record carries only the project ids and device type,
     * with no scan id.
     */
    fun reportShootProcessStart(result: ShootProcessResult?) {
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程 id
        params["project_id"] = serverProjectId // 工程 id
        params["device_type"] = deviceType.toString() // 设备类型
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_SHOOT_PROCESS_START.fillParams(
                params,
                "$serverProjectId:$offlineId"
            )
        )
    }

    /**
     * Success or failure is taken from result.exception; a null result is reported as success.
     */
    fun reportShootProcessResult(result: ShootProcessResult?) {
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程 id
        params["project_id"] = serverProjectId // 工程 id
        params["device_type"] = deviceType.toString() // 设备类型
        if (result?.exception == null) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_SHOOT_PROCESS_SUCCESS.fillParams(
                    params,
                    "$serverProjectId:$offlineId"
                )
            )
        } else {
            val errCode = result?.exception?.code
            val errMsg = result?.exception?.msg
            params["error_code"] = errCode.toString() // 错误码
            params["error_msg"] = errMsg ?: "" // 错误信息
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_SHOOT_PROCESS_FAIL.fillParams(
                    params,
                    "$serverProjectId:$offlineId"
                )
            )
        }
    }

    /**
     * Drops null results and results whose list is null, so only results carrying a list reach
     * reportManualAlign.
     */
    private fun onMultiManualAlignResult(result: MultiManualAlignResult?) {
        if (result == null || result.list == null) {
            return
        }
        reportManualAlign(result)
    }

    /**
     * STARTED sends the start record, SUCCESS and FAILED both go to the result report, and any
     * other state sends nothing.
     */
    private fun onShootProcessResult(result: ShootProcessResult) {
        when (result.state) {
            ShootProcessResult.State.STARTED -> {
                reportShootProcessStart(result)
            }
            ShootProcessResult.State.SUCCESS, ShootProcessResult.State.FAILED -> {
                reportShootProcessResult(result)
            }
            else -> {}
        }
    }

    /**
     * Forwards every connection result, including null, so a null emission is reported as an
     * unconnected device.
     */
    private fun onConnectResult(result: ConnectResult?) {
        reportDeviceState(result)
    }

    /**
     * Only a transition to enabled starts the manual timer and record; disabling sends nothing and
     * leaves manualStartTime as it was.
     */
    private fun onManualCaptureEnabled(enabled: Boolean) {
        if (enabled) {
            reportManualStart()
        }
    }

    /**
     * Routes delete results by algorithm state; states other than Started, Success and Failed are
     * ignored.
     */
    private fun onDeleteScanResult(result: DeleteScanResult) {
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                reportDeleteScanStart(result)
            }
            AlgorithmState.Success, AlgorithmState.Failed -> {
                reportDeleteScanResult(result)
            }
            else -> {}
        }
    }

    /**
     * Success and Failed share one report method, which re-decides the outcome from the exception
     * rather than the state.
     */
    private fun onGeneratePlyResult(result: GeneratePlyResult) {
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                reportGeneratePlyStart(result)
            }
            AlgorithmState.Success -> {
                reportGeneratePlyResult(result)
            }
            AlgorithmState.Failed -> {
                reportGeneratePlyResult(result)
            }
            else -> {}
        }
    }

    /**
     * Panorama alignment results: Started stamps the timer, while Success and Failed send the
     * timed result record.
     */
    private fun onPanoramaAlignResult(result: PanoramaAlignResult) {
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                reportPicAlgorithmStart(result)
            }
            AlgorithmState.Success -> {
                reportPicAlgorithmResult(result)
            }
            AlgorithmState.Failed -> {
                reportPicAlgorithmResult(result)
            }
            else -> {}
        }
    }


    /**
     * Sets panoramaStartTime first; an overlapping second start overwrites it, so the next result
     * measures from the latest start.
     */
    fun reportPicAlgorithmStart(result: PanoramaAlignResult) {
        panoramaStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val deviceType = projectDataModel.getDeviceType()
        val scanId = result.scanId
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId // 离线工程 id
        params["project_id"] = serverProjectId // 工程 id
        params["scan_id"] = scanId // 扫描 ID
        params["device_type"] = deviceType.toString() // 设备类型
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_PIC_ALGORITHM_START.fillParams(
                params,
                "$serverProjectId:$offlineId:$scanId"
            )
        )
    }

    /**
     * Unlike the other result reports, success here is decided by algorithmState == Success, and
     * error details come from rsException instead of exception.
     */
    fun reportPicAlgorithmResult(result: PanoramaAlignResult) {
        // Example: start at 20000 and result at 27500 give duration "7500"; without a prior start
        // the value is the full epoch milliseconds.
        val duration = System.currentTimeMillis() - panoramaStartTime
        val offlineId = projectDataModel.projectId
        val serverProjectId = projectDataModel.serverProjectId
        val isSuccess = result.algorithmState == AlgorithmState.Success
        val deviceType = projectDataModel.getDeviceType()
        val scanId = result.scanId
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId// 离线工程 id
        params["project_id"] = serverProjectId // 工程 id
        params["device_type"] = deviceType.toString() // 设备类型
        params["scan_id"] = scanId// 扫描 ID
        params["duration"] = duration.toString() // 总共耗时多长
        if (isSuccess) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_PIC_ALGORITHM_SUCCESS.fillParams(
                    params,
                    "$serverProjectId:$offlineId:$scanId"
                )
            )
        } else {
            val errCode = result.rsException?.code
            val errMsg = result.rsException?.msg
            // A missing rsException yields error_code "null" and an empty error_msg.
            params["error_code"] = errCode.toString() // 错误码
            params["error_msg"] = errMsg ?: "" // 错误信息
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_PIC_ALGORITHM_FAIL.fillParams(
                    params,
                    "$serverProjectId:$offlineId:$scanId"
                )
            )
        }
    }


    /**
     * Once set, paused is never cleared, so every later resume of this fragment instance skips the
     * capture-start report.
     */
    override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Only the first resume before any pause reports a capture start; returning from the
     * background does not report it again.
     */
    override fun onResume() {
        super.onResume()
        if (!paused) {
            reportCaptureStart()
        }
    }

    /**
     * Observers use this fragment as the lifecycle owner, so each handler runs only while the
     * fragment's lifecycle allows and is removed with it.
     */
    override fun onViewModelAvailable(view: View) {
        baseAlgorithmModel.alignPanoramaResult.observe(this, this::onPanoramaAlignResult)
        baseAlgorithmModel.generatePlyResult.observe(this, this::onGeneratePlyResult)
        baseAlgorithmModel.deleteResult.observe(this, this::onDeleteScanResult)
        commonShootVModel.manualAlignMode.observe(this, this::onManualCaptureEnabled)
        commonShootVModel.connectResult.observe(this, this::onConnectResult)
        commonShootVModel.shootProcessResult.observe(this, this::onShootProcessResult)
        renderViewModel.multiAlignResult.observe(this, this::onMultiManualAlignResult)
    }

}
