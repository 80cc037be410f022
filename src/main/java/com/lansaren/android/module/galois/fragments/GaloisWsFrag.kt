/*
 * Turns capture-session events into ws statistics records: it observes device connection,
 * shooting, tar download and several algorithm results from view models shared through the
 * activity's store. Each handle method picks a track method by stage or state. Each track method
 * builds a string map from the current project ids, device type and scan id, then passes it to
 * WsVModel.sendRecord through a WsRecorder entry's fillParams with a colon-joined key. Camera,
 * download and image-alignment start events stamp a time that the matching end event subtracts for
 * its duration, so an end only measures correctly after its start has arrived.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ws.WsRecorder
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.WsVModel

/**
 *   ws统计 部分事件使用时，请注意 device_id 和 projectId 是否有效
 */
class GaloisWsFrag : BaseFragment() {

    /**
     * The store and factory are passed as lambdas, so requireActivity() is not evaluated here but
     * only when ViewModelLazy invokes them; the fragment must be attached by then. Using the
     * activity's store means these instances are shared with anything else that asks that store
     * for the same class.
     */
    private val deviceModel by ViewModelLazy(
        GaloisDeviceModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    private val wsVModel by ViewModelLazy(
        WsVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    /**
     * Supplies projectId2 and serverProjectId2, which every track method reads at send time, so
     * each record carries the ids current when the event arrives, not when observing began.
     */
    val projectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    private val algorithmModel by ViewModelLazy(
        GaloisAlgorithmModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    /**
     * Source of the incremental alignment results that drive the image-algorithm start and end
     * records.
     */
    internal val vmGroup by ViewModelLazy(
        GaloisVMGroup::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    private val shootVModel by ViewModelLazy(
        ShootVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    override fun layoutRes(): Int = R.layout.galois_layout_fragment_dig


    /**
     * Set only by trackCameraStart and read only by trackCameraEnd. It stays 0 until the first
     * STARTED shoot result, and each later start overwrites it, so a duration always counts from
     * the most recent start.
     */
    private var cameraStartTime: Long = 0

    /**
     * Timed only for incremental alignment; delete-scan, manual-align and ply records carry no
     * duration, so they need no timestamp of their own.
     */
    private var algorithmStartTime: Long = 0

    /**
     * Stamped in handleDownloadResult, not inside trackTarStart, so a direct call to trackTarStart
     * leaves the previous value in place for trackTarEnd.
     */
    private var downloadStartTime: Long = 0

    /**
     * Becomes true on the first onPause and is never set back to false.
     */
    private var paused = false

    /**
     * Creates view models through their ModuleScope constructor and binds them
     * to the activity's view model store and the common view model.
     */
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Reflection requires a public constructor taking ModuleScope and public
        // bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel) methods on every
        // requested class. Only InstantiationException and IllegalAccessException are wrapped
        // below. A missing member (NoSuchMethodException) or an exception thrown inside the
        // constructor or a bind method (InvocationTargetException) propagates unwrapped.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                // The scope comes from this fragment, even though the model then lives in the
                // activity's store and outlives this fragment.
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@GaloisWsFrag.getFragmentModuleScope())
                // Both bind calls run before the model is returned, so the caller never receives
                // an unbound instance; bindStore is invoked before bindCommonViewModel.
                modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(model, this@GaloisWsFrag.requireActivity().viewModelStore)
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(model, this@GaloisWsFrag.commonViewModel)
                return model
            } catch (e: InstantiationException) {
                // Both branches produce the same message, with the original exception kept as the
                // cause.
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of " + modelClass, e)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks that the fragment has left the foreground, so later resumes are not counted as a
        // new capture start.
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // The capture-start record is sent on the first resume only; after any pause, resumes of
        // the same fragment instance send nothing.
        if (!paused) {
            trackStartCapture()
        }
    }

    override fun onViewModelAvailable(view: View) {
        // The fragment itself is the lifecycle owner, so these observers stay registered until the
        // fragment is destroyed rather than following its view's lifecycle. Each source feeds
        // exactly one handler.
        deviceModel.connectStatusLive.observe(this, ::handleConnectStatus)
        deviceModel.shootResultLive.observe(this, ::handleShootResult)
        deviceModel.tarDownloadResultLive.observe(this, ::handleDownloadResult)
        vmGroup.alignResult.observe(this, ::handleIncrementalAlignResult)
        algorithmModel.deleteScanResult.observe(this, ::handleDeleteScanResult)
        algorithmModel.manualAlignResult.observe(this, ::handleManualAlignResult)
        algorithmModel.generatePlyLive.observe(this, ::handleGeneratePlyResult)
    }

    private fun handleConnectStatus(status: ConnectStatus?) {
        // A null status is passed through; trackDeviceState treats it as not connected.
        trackDeviceState(status)
    }

    private fun handleShootResult(result: ShootResult) {
        // FAILED and DONE both end in trackCameraEnd. The record chosen there depends only on
        // whether an exception argument is non-null, not on the stage itself.
        when (result.stage) {
            ShootResult.Stage.STARTED -> {
                trackCameraStart(result)
            }
            ShootResult.Stage.SHOOTING -> {
                trackCameraProgress(result)
            }
            ShootResult.Stage.DOWNLOADING -> {
                // trackCameraDownloading is empty, so this stage produces no record.
                trackCameraDownloading(result)
            }
            ShootResult.Stage.CANCELED -> {
                trackCameraCancel(result)
            }
            ShootResult.Stage.FAILED -> {
                trackCameraEnd(result, result.exception)
            }
            ShootResult.Stage.DONE -> {
                trackCameraEnd(result)
            }
            else -> {}
        }
    }

    private fun handleDownloadResult(result: DownloadResult) {
        // Started stamps the download time before the start record is sent. Success and Failed
        // share trackTarEnd, which chooses its record by the result's exception rather than by
        // this state.
        when (result.state) {
            DownloadResult.State.Started -> {
                downloadStartTime = System.currentTimeMillis()
                trackTarStart(result)
            }
            DownloadResult.State.Success,
            DownloadResult.State.Failed -> {
                trackTarEnd(result)
            }
            else -> {}
        }
    }

    private fun handleIncrementalAlignResult(result: IncrementalAlignResult) {
        // Unlike the other algorithm handlers, the end method here decides success from
        // algorithmState, not from the exception.
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                trackPicAlgorithmStart(result)
            }
            AlgorithmState.Failed,
            AlgorithmState.Success -> {
                trackPicAlgorithmEnd(result)
            }
            else -> {}
        }
    }

    private fun handleDeleteScanResult(result: DeleteScanResult) {
        // Started and the two final states map to separate records; any other state is ignored.
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                trackDeleteScanStart(result)
            }
            AlgorithmState.Failed,
            AlgorithmState.Success -> {
                trackDeleteScanEnd(result)
            }
            else -> {}
        }
    }

    private fun handleManualAlignResult(result: ManualAlignResult) {
        // Same mapping as the delete-scan handler; the end method tells Success from Failed by the
        // exception.
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                trackManualStart(result)
            }
            AlgorithmState.Failed,
            AlgorithmState.Success -> {
                trackManualEnd(result)
            }
            else -> {}
        }
    }

    private fun handleGeneratePlyResult(result: GeneratePlyResult) {
        // Same mapping again; trackPlyEnd reads the exception to choose between success and
        // failure.
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                trackPlyStart(result)
            }
            AlgorithmState.Failed,
            AlgorithmState.Success -> {
                trackPlyEnd(result)
            }
            else -> {}
        }
    }


    /**
     * A null result gives an empty scanId and a null exception, so it is sent as a success. The
     * record key joins the ids with colons: server id 12, offline id 5 and scan "s1" give
     * "12:5:s1".
     */
    fun trackDeleteScanEnd(result: DeleteScanResult?) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result?.scanId ?: ""
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        if (result?.exception == null) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DELETE_SCAN_SUCCESS.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        } else {
            // Calling toString on a nullable value yields the text "null", so a missing code is
            // sent as "null", while a missing message becomes an empty string.
            map["error_code"] = (result?.exception?.code).toString()
            map["error_msg"] = result?.exception?.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DELETE_SCAN_FAIL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        }
    }

    fun trackDeleteScanStart(result: DeleteScanResult?) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result?.scanId ?: ""
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()

        wsVModel.sendRecord(
            WsRecorder.CAPTURE_DELETE_SCAN_START.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    /**
     * Duration is the time since the last download Started. For example, a start stamped at 1000
     * ms and an end at 4500 ms give "3500".
     */
    fun trackTarEnd(result: DownloadResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val duration = System.currentTimeMillis() - downloadStartTime
        val scanId = result.scanId

        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        map["duration"] = duration.toString()
        // Success versus failure is taken from the exception, so a Failed state without an
        // exception is recorded as success.
        if (result.exception == null) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_TAR_START_SUCCESS.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        } else {
            map["error_code"] = result.exception?.code.toString()
            map["error_msg"] = result.exception?.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_TAR_START_FAIL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        }
    }

    /**
     * Sends only the start record; the timestamp for duration was already set by the caller.
     */
    fun trackTarStart(result: DownloadResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result.scanId
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_TAR_START.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    fun trackPlyEnd(result: GeneratePlyResult?) {
        // Decided before the map is built. A null result counts as success, with an empty scan id.
        val isSuccess = result?.exception == null
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result?.scanId ?: ""
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        if (isSuccess) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_PLY_SUCCESS.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        } else {
            // Same "null" text for a missing code as in the other failure branches.
            map["error_code"] = result?.exception?.code.toString()
            map["error_msg"] = result?.exception?.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_PLY_FAIL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        }
    }

    fun trackPlyStart(result: GeneratePlyResult?) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result?.scanId ?: ""
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_PLY_START.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    /**
     * Like trackDeleteScanEnd, the exception alone selects the success or failure record.
     */
    fun trackManualEnd(result: ManualAlignResult?) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result?.scanId ?: ""
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        if (result?.exception == null) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_MANUAL_START_SUCCESS.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        } else {
            map["error_code"] = result?.exception?.code.toString()
            map["error_msg"] = result?.exception?.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_MANUAL_START_FAIL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        }
    }

    /**
     * Start record for manual alignment; nothing is stamped, so the end record has no duration.
     */
    fun trackManualStart(result: ManualAlignResult?) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result?.scanId ?: ""
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_MANUAL_START.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    fun trackStartCapture() {
        // isProjectEmpty picks between the new-project and modify records.
        val isNew = projectDataModel.isProjectEmpty
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        // A new project's record omits project_id and is keyed by offlineId alone, while a modify
        // record adds project_id and keys on "server:offline".
        if (isNew) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_NEW.fillParams(map, offlineId)
            )
        } else {
            map["project_id"] = serverProjectId.toString()
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_MODIFY.fillParams(map, "$serverProjectId:$offlineId")
            )
        }
    }

    /**
     * A cancel sends its own record and adds no duration; cameraStartTime is left as it was.
     */
    fun trackCameraCancel(result: ShootResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result.scanId
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_CAMERA_CANCEL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    /**
     * Without an exception argument, the success record is sent. Duration counts from the last
     * trackCameraStart call, which must come first for the value to be meaningful.
     */
    fun trackCameraEnd(result: ShootResult, e: RsException? = null) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val duration = System.currentTimeMillis() - cameraStartTime
        val scanId = result.scanId

        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        map["duration"] = duration.toString()
        if (e != null) {
            map["error_code"] = e.code.toString()
            // A null message becomes an empty string; the code is always stringified.
            map["error_msg"] = e.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_FAIL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        } else {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_SUCCESS.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        }
    }

    fun trackCameraStart(result: ShootResult) {
        // Stamped before the record is built, so the camera duration includes the time spent
        // sending this start record.
        cameraStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result.scanId
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_CAMERA.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    /**
     * Each SHOOTING result sends its own record, so one capture can produce many progress records
     * with the same key.
     */
    fun trackCameraProgress(result: ShootResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result.scanId

        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_CAMERA_ING.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    // The downloading stage is not reported.
    fun trackCameraDownloading(result: ShootResult) {
    }

    /**
     * Duration counts from the last trackPicAlgorithmStart call. This method is called only for
     * Failed or Success, so anything other than Failed counts as success.
     */
    fun trackPicAlgorithmEnd(result: IncrementalAlignResult) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val duration = System.currentTimeMillis() - algorithmStartTime
        val scanId = result.scanId
        val success = result.algorithmState != AlgorithmState.Failed

        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        map["duration"] = duration.toString()
        if (success) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_PIC_ALGORITHM_SUCCESS.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        } else {
            // On the failure path, a null exception yields error_code "null" and an empty
            // error_msg.
            map["error_code"] = result.exception?.code.toString()
            map["error_msg"] = result.exception?.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_PIC_ALGORITHM_FAIL.fillParams(map, "$serverProjectId:$offlineId:$scanId")
            )
        }
    }

    fun trackPicAlgorithmStart(result: IncrementalAlignResult) {
        // The only place this timestamp is set; incremental alignment end records depend on it.
        algorithmStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        val scanId = result.scanId

        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        map["scan_id"] = scanId.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_PIC_ALGORITHM_START.fillParams(map, "$serverProjectId:$offlineId:$scanId")
        )
    }

    fun trackDeviceState(status: ConnectStatus?) {
        val offlineId = projectDataModel.projectId2
        val serverProjectId = projectDataModel.serverProjectId2
        // A null status or a null connected flag counts as not connected.
        val picture = status?.connected ?: false
        val deviceId = status?.shootDeviceInfo?.deviceId
        val map = mutableMapOf<String, String>()
        map["offline_id"] = offlineId.toString()
        map["project_id"] = serverProjectId.toString()
        map["device_type"] = DeviceType.GALOIS.toString()
        // The map gets an empty device_id when it is missing, but the key below embeds deviceId
        // directly. With server id 12 and no device, the key is "12:null" while device_id is "".
        map["device_id"] = deviceId ?: ""
        map["device_info"] = status?.shootDeviceInfo?.info ?: ""
        if (picture) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DEVICE_STATE_CONNECTED.fillParams(map, "$serverProjectId:$deviceId")
            )
        } else {
            // Error fields are added only for the not-connected record; a null status yields code
            // "null" and an empty message.
            map["error_code"] = (status?.exception?.code).toString()
            map["error_msg"] = status?.exception?.msg ?: ""
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_DEVICE_STATE_UN_CONNECTED.fillParams(map, "$serverProjectId:$deviceId")
            )
        }
    }


}
