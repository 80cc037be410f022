/*
 * Turns capture progress reported by an activity-scoped OscDeviceVModel into start, success,
 * failure and cancel records sent through wsVModel. The device view model is created lazily in the
 * activity's store by a reflective factory, which also binds it to that store and to
 * commonViewModel. Once the view model is available, each ShootResult is dispatched by its stage.
 * STARTED stores startTime, which the later end report uses to compute the duration, so a start is
 * expected before an end. Every record carries offline_id, project_id, device_type and scan_id,
 * plus the key "projectId:offlineId:scanId".
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.device.ShootResult
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ws.WsRecorder
import com.ellario.android.viewmodel.OscDeviceVModel

class OscWsFrag : BaseWsFrag() {

    private val deviceViewModelLazy = ViewModelLazy(
        OscDeviceVModel::class,
        storeProducer = { requireActivity().viewModelStore },
        factoryProducer = {
            object : ViewModelProvider.Factory {
                /**
                 * The model class needs a public constructor taking a ModuleScope and public
                 * bindStore and bindCommonViewModel methods. Only InstantiationException and
                 * IllegalAccessException are wrapped in RuntimeException; other reflection
                 * exceptions, such as NoSuchMethodException, propagate unchanged.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val vm = modelClass
                            .getConstructor(ModuleScope::class.java)
                            .newInstance(this@OscWsFrag.getFragmentModuleScope())
                        // Binding runs after construction, so the returned view model already
                        // holds the activity's store and the shared CommonViewModel.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(vm, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(vm, commonViewModel)
                        return vm
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )
    val deviceVModel: OscDeviceVModel
        get() = deviceViewModelLazy.value

    /**
     * Stays 0 until a STARTED result arrives. An end report with no prior start therefore yields a
     * duration equal to the current epoch time in milliseconds.
     */
    private var startTime = 0L

    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        // Observed with the fragment as lifecycle owner, so results are delivered only while the
        // fragment is at least started.
        deviceVModel.shootResultLiveData.observe(this) { result ->
            onShootResult(result)
        }
    }

    private fun onShootResult(result: ShootResult) {
        // DONE and FAILED share one report, which picks success or failure by whether the result
        // carries an exception. DOWNLOADING does nothing, and any other stage is ignored.
        when (result.stage) {
            ShootResult.Stage.STARTED -> reportCaptureStart(result)
            ShootResult.Stage.DOWNLOADING -> onCaptureDownloading(result)
            ShootResult.Stage.DONE -> reportCaptureEnd(result)
            ShootResult.Stage.FAILED -> reportCaptureEnd(result)
            ShootResult.Stage.CANCELED -> reportCaptureCancel(result)
            else -> {}
        }
    }

    private fun onCaptureDownloading(result: ShootResult) {

    }

    private fun reportCaptureCancel(result: ShootResult?) {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        // A null result or null scanId becomes "", so the key ends with a colon, e.g. "p1:o1:".
        val scanId = result?.scanId.orEmpty()
        val params = mutableMapOf<String, String?>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = deviceType.toString()
        params["scan_id"] = scanId ?: ""
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_CAMERA_CANCEL.fillParams(
                params,
                "$projectId:$offlineId:$scanId"
            )
        )
    }

    private fun reportCaptureEnd(result: ShootResult?) {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val scanId = result?.scanId.orEmpty()

        // For example, a start at 1000 ms and a finish at 4500 ms give a duration of "3500".
        val spend = System.currentTimeMillis() - startTime
        val params = mutableMapOf<String, String?>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = deviceType.toString()
        params["scan_id"] = scanId
        params["duration"] = spend.toString()

        val exception = result?.exception
        // No exception means success, and then no error fields are added.
        if (exception == null) {
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_SUCCESS.fillParams(
                    params,
                    "$projectId:$offlineId:$scanId"
                )
            )
        } else {
            // The error code and message are added only to failure records; a null message becomes
            // "".
            params["error_code"] = exception.code.toString()
            params["error_msg"] = exception.msg.orEmpty()
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_FAIL.fillParams(
                    params,
                    "$projectId:$offlineId:$scanId"
                )
            )
        }
    }

    private fun reportCaptureStart(result: ShootResult?) {
        // Reset on every start, so each end report measures the time from the most recent start.
        startTime = System.currentTimeMillis()
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val scanId = result?.scanId.orEmpty()

        val params = mutableMapOf<String, String?>()
        params["offline_id"] = offlineId
        params["project_id"] = projectId
        params["device_type"] = deviceType.toString()
        params["scan_id"] = scanId
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_CAMERA.fillParams(
                params,
                "$projectId:$offlineId:$scanId"
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
