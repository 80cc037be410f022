/*
 * Listens to shoot results from a PhoneShootVModel held in the activity's ViewModelStore and turns
 * shoot state changes into WsRecorder records sent through wsVModel. Three flags track the phase:
 * cameraStarted, then cameraDone, then panoramaRunning. Each start report raises a flag and each
 * end report checks and clears it, so a phase produces at most one end record. A normal run goes
 * START_SHOOT to camera start, FINISH_SHOOT to camera success plus panorama start, and
 * OSC_PIC_GENERATE to panorama success.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.device.PanoScoreAction
import com.lansaren.android.device.PhoneShootResult
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ws.WsRecorder

class PhoneWsFrag : BaseWsFrag() {
    /**
     * The store lambda calls requireActivity, so the view model must first be accessed while the
     * fragment is attached. Creation goes through PhoneWsFragViewModelFactory.
     */
    private val phoneShootVModelLazy: Lazy<PhoneShootVModel> = ViewModelLazy(PhoneShootVModel::class, { requireActivity().viewModelStore }, { PhoneWsFragViewModelFactory(this) })
    val phoneShootVModel: PhoneShootVModel by phoneShootVModelLazy

    /**
     * True only between reportPanoramaStart and reportPanoramaEnd. It is also cleared when a new
     * camera start arrives.
     */
    private var panoramaRunning: Boolean = false
    /**
     * True only between reportCameraStart and reportCameraResult. reportCameraResult returns early
     * while it is false.
     */
    private var cameraStarted: Boolean = false
    /**
     * Set once a camera result has been reported and cleared by the next camera start. It lets a
     * FAILED state be attributed to the panorama phase.
     */
    private var cameraDone: Boolean = false
    /**
     * Millisecond timestamps taken at each phase start. They are subtracted from the current time
     * to give the duration attribute.
     */
    private var panoStartTime = 0L
    private var cameraStartTime = 0L

    fun onPanoScore(action: String?, panoreaming: Boolean, score: Float) {

    }

    fun onAvifShoot(success: Boolean, time: Long, costtime: Long, msg: String?) {

    }

    private fun handleAvifShoot(avifShootResult: AvifShootResult?) {
        avifShootResult?.let {
            onAvifShoot(it.status, it.totalCost, it.totalCount, it.enoder_msg)
        }
    }

    private fun handlePanoScore(panoAction: PanoScoreAction?) {
        panoAction?.let {
            onPanoScore(it.action, it.completed, it.score)
        }
    }


    /**
     * Each observer is bound to this fragment as lifecycle owner, so its callbacks follow the
     * fragment's lifecycle.
     */
    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        phoneShootVModel.phoneShootResult.observe(this, Observer {
            handleShootResult(it)
        })
        phoneShootVModel.panoScoreAction.observe(this, Observer {
            handlePanoScore(it)
        })
        phoneShootVModel.phoneAvifEncodeResult.observe(this, Observer {
            handleAvifShoot(it)
        })
    }

    /**
     * States not named here, apart from FAILED, are ignored. For CANCEL_SHOOT no panorama start is
     * sent. A later FAILED then reaches reportPanoramaEnd with cameraDone true, but it returns
     * early because panoramaRunning is false.
     */
    private fun handleShootResult(shootResult: PhoneShootResult) {
        when (shootResult.state) {
            PhoneShootResult.State.START_SHOOT -> {
                reportCameraStart(shootResult.scanId)
            }
            PhoneShootResult.State.FINISH_SHOOT -> {
                reportCameraResult(false, shootResult.scanId)
                reportPanoramaStart(shootResult.scanId)
            }
            PhoneShootResult.State.CANCEL_SHOOT -> {
                reportCameraResult(true, shootResult.scanId)
            }
            PhoneShootResult.State.OSC_PIC_GENERATE -> {
                reportPanoramaEnd(null, shootResult.score, shootResult.scanId)
            }
            else -> {
                // A FAILED state counts as a camera failure while the camera is still running.
                // After the camera result it counts as a panorama failure. Before any camera start
                // it sends nothing.
                if (shootResult.state == PhoneShootResult.State.FAILED) {
                    if (cameraStarted)
                        reportCameraResult(false, shootResult.scanId, shootResult.exception)
                    else if (cameraDone)
                        reportPanoramaEnd(shootResult.exception, shootResult.score, shootResult.scanId)
                }
            }
        }
    }

    private fun reportPanoramaStart(scanId: String?) {
        panoramaRunning = true
        panoStartTime = System.currentTimeMillis()
        // Unlike the end reports, this record carries no scan_id or duration attribute. scanId
        // appears only in the projectId:offlineId:scanId key.
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val attr = mutableMapOf<String, String?>()
        attr["offline_id"] = offlineId
        attr["project_id"] = projectId
        attr["device_type"] = deviceType.toString()
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_SHOOT_PANORAMA_START
                .fillParams(attr, "${projectId}:${offlineId}:${scanId}")
        )
    }

    private fun reportPanoramaEnd(exception: RsException?, score: Float, scanId: String?) {
        // This guard stops a second end report, such as a FAILED arriving after OSC_PIC_GENERATE,
        // from sending a second record.
        if (!panoramaRunning) return
        panoramaRunning = false
        val duration = System.currentTimeMillis() - panoStartTime
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val attr = mutableMapOf<String, String?>()
        attr["offline_id"] = offlineId
        attr["project_id"] = projectId
        attr["device_type"] = deviceType.toString()
        attr["scan_id"] = scanId
        attr["duration"] = duration.toString()
        // The score is scaled by 100 before being turned into a string, so 0.5 becomes "50.0".
        attr["score"] = (score * 100).toString()
        if (exception == null)
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_SHOOT_PANORAMA_SUCCESS
                    .fillParams(attr, "${projectId}:${offlineId}:$scanId")
            )
        else
            wsVModel.sendRecord(
                WsRecorder.CAPTURE_SHOOT_PANORAMA_FAIL
                    .also {
                        // attr is filled before fillParams reads it, so the error fields go only
                        // into the failure record.
                        attr["error_code"] = exception?.code.toString()
                        attr["error_msg"] = exception?.msg ?: ""
                    }.fillParams(attr, "${projectId}:${offlineId}:$scanId")
            )
    }

    private fun reportCameraStart(scanId: String?) {
        // Clearing cameraDone and panoramaRunning starts each shoot from a clean state. A panorama
        // still running from an earlier shoot ends here without an end record.
        cameraStarted = true
        cameraDone = false
        panoramaRunning = false
        cameraStartTime = System.currentTimeMillis()
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val attr = mutableMapOf<String, String?>()
        attr["offline_id"] = offlineId
        attr["project_id"] = projectId
        attr["device_type"] = deviceType.toString()
        attr["scan_id"] = scanId
        wsVModel.sendRecord(
            WsRecorder.CAPTURE_START_CAMERA
                .fillParams(attr, "${projectId}:${offlineId}:$scanId")
        )
    }

    private fun reportCameraResult(isCancel: Boolean, scanId: String?, exception: RsException? = null) {
        // Without a matching camera start nothing is sent, so FINISH_SHOOT and CANCEL_SHOOT cannot
        // both produce a record for one shoot.
        if (!cameraStarted) return
        cameraStarted = false
        cameraDone = true
        // If the camera started at 1000 ms and the result arrives at 4500 ms, duration is "3500".
        val duration = System.currentTimeMillis() - cameraStartTime
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val deviceType = projectDataModel.deviceType
        val attr = mutableMapOf<String, String?>()
        attr["offline_id"] = offlineId
        attr["project_id"] = projectId
        attr["device_type"] = deviceType.toString()
        attr["scan_id"] = scanId
        attr["duration"] = duration.toString()
        // Cancel is checked first, so a cancel is always reported as CANCEL even when an exception
        // is present. FINISH_SHOOT passes no exception and yields the SUCCESS record.
        val isSuccess = exception == null || isCancel
        when {
            isCancel -> wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_CANCEL
                    .fillParams(attr, "${projectId}:${offlineId}:$scanId")
            )
            isSuccess -> wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_SUCCESS
                    .fillParams(attr, "${projectId}:${offlineId}:$scanId")
            )
            else -> wsVModel.sendRecord(
                WsRecorder.CAPTURE_START_CAMERA_FAIL
                    .also {
                        attr["error_code"] = exception?.code.toString()
                        attr["error_msg"] = exception?.msg ?: ""
                    }.fillParams(attr, "${projectId}:${offlineId}:$scanId")
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
