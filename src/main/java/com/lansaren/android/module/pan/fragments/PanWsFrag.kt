/*
 * Turns pan-device move events and panorama shoot events into tracking records sent through
 * wsVModel. Two activity-scoped view models are built lazily by reflective factories, and
 * onViewModelAvailable subscribes to their LiveData and routes each state to a report method.
 * Start handlers stamp shootStartTime or moveStartTime, and result handlers subtract that stamp to
 * get a duration, so a start event must come before its result. Every record carries offline_id,
 * project_id and device_type from projectDataModel, plus a key joining project and offline ids
 * (and the scan id for shoots) with colons.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.device.PanShootResult
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.vm.PanShootVModel
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ws.WsRecorder
import com.ellario.android.viewmodel.PanDeviceVModel

class PanWsFrag : BaseWsFrag() {
    /**
     * Set only by reportPanoramaShootStart and read by reportPanoramaShoot; until a start is
     * reported it stays 0, so the duration would be milliseconds since the epoch.
     */
    private var shootStartTime = 0L

    /**
     * Set when a move reaches STARTED and read by reportPanMoveResult; it is not reset after a
     * result, so a second result without a new start measures from the old stamp.
     */
    private var moveStartTime = 0L

    /**
     * Scoped to the activity's ViewModelStore, so fragments of the same activity get the same
     * instance; the factory runs only when that store holds no instance of this class yet.
     */
    val panDeviceVModelLazy = ViewModelLazy(
        PanDeviceVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // Needs a public constructor taking a ModuleScope; a missing one throws
                        // NoSuchMethodException, which the catch clauses below do not wrap.
                        val instance = modelClass.getConstructor(ModuleScope::class.java).newInstance(this@PanWsFrag.getFragmentModuleScope())

                        // Both binders are found by name and run before the instance is returned,
                        // so callers never see an unbound model; only InstantiationException and
                        // IllegalAccessException are wrapped, and any other reflection exception
                        // propagates as thrown.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(instance, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(instance, commonViewModel)

                        return instance
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )
    /**
     * First read of this property triggers creation through the factory above.
     */
    val panDeviceVModel: PanDeviceVModel by panDeviceVModelLazy

    /**
     * Same construction and binding steps as the device model, for the shoot model.
     */
    val panShootVModelLazy = ViewModelLazy(
        PanShootVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val instance = modelClass.getConstructor(ModuleScope::class.java).newInstance(this@PanWsFrag.getFragmentModuleScope())

                        modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(instance, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(instance, commonViewModel)

                        return instance
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )
    val panShootVModel: PanShootVModel by panShootVModelLazy

    /**
     * Observers use the fragment itself as lifecycle owner, so callbacks stop when it is
     * destroyed.
     */
    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        // 观察重要状态 回调
        panDeviceVModel.moveResult.observe(this, object : Observer<PanMoveResult> {
            override fun onChanged(result: PanMoveResult?) {
                // A null result matches no branch and reports nothing; FINISHED and FAILED share
                // one report method, which tells them apart again by state.
                when (result?.state) {
                    PanMoveResult.State.STARTED -> {
                        reportStartCamera()
                    }
                    PanMoveResult.State.MOVING -> {
                        reportPanMoving(result?.angleMoved)
                    }
                    PanMoveResult.State.FINISHED -> {
                        reportPanMoveResult(result)
                    }
                    PanMoveResult.State.FAILED -> {
                        reportPanMoveResult(result)
                    }
                    else -> {
                    }
                }
            }
        })
        panShootVModel.panShootResult.observe(this, object : Observer<PanShootResult> {
            override fun onChanged(result: PanShootResult) {
                when (result.state) {
                    PanShootResult.State.LOW_PIC_GENERATE -> {
                        // A failed low-pic stage leaves shootStartTime unchanged and sends no
                        // start record.
                        if (result.exception == null) {
                            reportPanoramaShootStart(result)
                        }
                    }
                    // The final stage is reported whether it succeeded or not; reportPanoramaShoot
                    // picks success or fail from the exception.
                    PanShootResult.State.OSC_PIC_GENERATE -> {
                        reportPanoramaShoot(result)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun reportPanoramaShoot(result: PanShootResult) {
        // For example, a start stamped at 1000 and a result at 4500 give a duration of 3500 ms.
        val duration = System.currentTimeMillis() - shootStartTime
        val isSuccess = result.exception == null
        val score = result.score
        val scanId = result.scanId
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = "$deviceType"
        params["scan_id"] = scanId
        params["duration"] = "$duration"
        // The score is scaled by 100 before formatting; a Double score of 0.5 becomes "50.0".
        params["score"] = "${score * 100}"
        if (isSuccess) {
            // Key has the form projectId:offlineId:scanId.
            val ws = WsRecorder.CAPTURE_SHOOT_PANORAMA_SUCCESS.fillParams(params, "$projectId:$offlineId:$scanId")
            wsVModel.sendRecord(ws)
        } else {
            val errorCode = result.exception?.code
            val errorMsg = result.exception?.msg
            // A null code becomes the text "null" through the template, while a null message
            // becomes an empty string.
            params["error_code"] = "$errorCode"
            params["error_msg"] = errorMsg ?: ""
            val ws = WsRecorder.CAPTURE_SHOOT_PANORAMA_FAIL.fillParams(params, "$projectId:$offlineId:$scanId")
            wsVModel.sendRecord(ws)
        }
    }

    /**
     * Only writer of shootStartTime, so the duration of the final shoot report depends on this
     * having run first.
     */
    private fun reportPanoramaShootStart(result: PanShootResult) {
        shootStartTime = System.currentTimeMillis()

        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val scanId = result.scanId

        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = "$deviceType"
        // The scan id appears only in the key here, not among the params.
        val ws = WsRecorder.CAPTURE_SHOOT_PANORAMA_START.fillParams(params, "$projectId:$offlineId:$scanId")
        wsVModel.sendRecord(ws)
    }

    private fun reportPanMoving(angleMoved: AngleEntity?) {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType

        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = "$deviceType"
        // Axis and angle are left out entirely when the device gives no angle.
        if (angleMoved != null) {
            params["axis"] = "${angleMoved.axis}"
            params["angle"] = "${angleMoved.angle}"
        }
        // Move records use a key without a scan id: projectId:offlineId.
        val ws = WsRecorder.CAPTURE_PAN_MOVE_ING.fillParams(params, "$projectId:$offlineId")
        wsVModel.sendRecord(ws)
    }

    /**
     * Runs when a move enters STARTED.
     */
    private fun reportStartCamera() {
        // Start of the move, used for the duration of the move result
        moveStartTime = System.currentTimeMillis()

        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType

        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = "$deviceType"
        val ws = WsRecorder.CAPTURE_START_CAMERA.fillParams(params, "$projectId:$offlineId")
        wsVModel.sendRecord(ws)
    }

    private fun reportPanMoveResult(result: PanMoveResult?) {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType

        // If FAILED arrives with no prior STARTED, moveStartTime is still 0 and the duration
        // counts from the epoch.
        val duration = System.currentTimeMillis() - moveStartTime

        val params = mutableMapOf<String, String>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = "$deviceType"
        params["duration"] = "$duration"

        // Any state other than FINISHED, including a null result, takes the fail branch; the
        // observer calls this only for FINISHED and FAILED.
        if (result?.state == PanMoveResult.State.FINISHED) {
            val ws = WsRecorder.CAPTURE_START_CAMERA_SUCCESS.fillParams(params, "$projectId:$offlineId")
            wsVModel.sendRecord(ws)
        } else {
            val errorCode = result?.exception?.code
            val errorMsg = result?.exception?.msg
            // A null result or exception leaves error_code as "null" and error_msg empty.
            params["error_code"] = "$errorCode"
            params["error_msg"] = errorMsg ?: ""
            val ws = WsRecorder.CAPTURE_START_CAMERA_FAIL.fillParams(params, "$projectId:$offlineId")
            wsVModel.sendRecord(ws)
        }
    }
}
