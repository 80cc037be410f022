/*
 * Turns shooting, encoding and algorithm events into analytics payloads, each sent as a DigRequest
 * through digVModel.dig. onViewModelAvailable subscribes to five LiveData streams. Each handler
 * maps a stage or algorithm state to one or more report methods. Every report builds a JSONObject
 * from projectDataModel ids and the current scan id and uses one string as both the event name and
 * the key. Two timestamps, set by the STARTED and FILE_CREATED stages, are shared with
 * reportShootFinished, which uses them to compute durations, so those stages must arrive before
 * DONE or FAILED.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.vm.OscShootVModel
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.OscDeviceVModel
import java.util.Locale
import org.json.JSONObject

internal class OscDigFrag : BaseDigFrag() {
    /**
     * Scoped to the activity's ViewModelStore, so other fragments of the same activity asking for
     * the same class share one instance. The factory works by reflection and needs a public
     * constructor taking ModuleScope plus public bindStore(ViewModelStore) and
     * bindCommonViewModel(CommonViewModel) methods; errors other than the two caught ones
     * propagate unchanged.
     */
    private val deviceVModelLazy = ViewModelLazy(OscDeviceVModel::class, {
        requireActivity().viewModelStore
    }, {
        // ViewModelProvider calls the factory only when the store holds no instance of the class,
        // so the bind calls run once per instance.
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    // The instance is constructed first and then bound to the store, and only
                    // after that to commonViewModel, before it is handed back to the provider.
                    val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(viewModel, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(viewModel, commonViewModel)
                    return viewModel
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })

    /**
     * Same reflective creation and activity scoping as the device model; supplies avifResult.
     */
    private val shootVModelLazy = ViewModelLazy(OscShootVModel::class, {
        requireActivity().viewModelStore
    }, {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(viewModel, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(viewModel, commonViewModel)
                    return viewModel
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })


    /**
     * Same reflective creation and activity scoping, applied to BaseAlgorithmModel.
     */
    private val baseAlgorithmModelLazy = ViewModelLazy(BaseAlgorithmModel::class, {
        requireActivity().viewModelStore
    }, {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(viewModel, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(viewModel, commonViewModel)
                    return viewModel
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })

    /**
     * Each read goes through the lazy holder, so the first read creates or looks up the model; it
     * calls requireActivity and must only run while the fragment is attached.
     */
    private val oscDeviceVModel: OscDeviceVModel
        get() = deviceVModelLazy.value

    private val oscShootVModel: OscShootVModel
        get() = shootVModelLazy.value

    /**
     * Set when the STARTED stage arrives; the oscShoot duration is measured from it. If no STARTED
     * stage came first, it stays 0 and the duration equals the current epoch millis.
     */
    private var shootStartMillis: Long = 0L
    /**
     * Set on FILE_CREATED; the second, device-specific report measures its duration from here.
     */
    private var fileCreatedMillis: Long = 0L

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The fragment is the lifecycle owner, so callbacks arrive only while it is at least started
     * and are removed when it is destroyed.
     */
    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        oscDeviceVModel.shootResultLiveData.observe(this) {
            handleShootResult(it)
        }
        // Every delivered true value sends a manual-align report; false and null send nothing.
        commonShootVModel.captureEnabled.observe(this) {
            handleManualAlign(it)
        }

        oscShootVModel.avifResult.observe(this) {
            handleAvifResult(it)
        }

        baseAlgorithmModel.depthEstimationResult.observe(this) {
            handleDepthEstimation(it)
        }

        baseAlgorithmModel.alignPanoramaResult.observe(this) {
            handlePanoramaAlign(it)
        }
    }


    /**
     * DONE sends only oscShoot with status 1. FAILED sends oscShoot, then oscShootFailed, then
     * onOSCCaptureFinish with status 0, all with the same exception. A successful capture finish
     * is reported from the panorama-align result instead. Other stages are ignored.
     */
    private fun handleShootResult(it: ShootResult) {
        when (it.stage) {
            ShootResult.Stage.STARTED -> reportShootStart(it)
            ShootResult.Stage.FILE_CREATED -> onFileCreated(it.exception)
            ShootResult.Stage.DONE -> {
                reportShootFinished(null)
            }

            ShootResult.Stage.FAILED -> {
                reportShootFinished(it.exception)
                reportShootFailed(it.exception)
                reportCaptureFinish(rsException = it.exception)
            }

            else -> {}
        }
    }

    private fun handleManualAlign(canAlign: Boolean?) {
        if (canAlign == true) {
            reportManualAlign()
        }
    }

    /**
     * A null value sends no report.
     */
    private fun handleAvifResult(result: AvifShootResult?) {
        if (result == null) {
            return
        }
        reportAvifEncode(
            status = result.status,
            totalCost = result.totalCost,
            totalCount = result.totalCount,
            errorMsg = result.enoder_msg,
            avifSize = result.avif_size,
            jpgSize = result.jpg_size
        )
    }


    private fun reportAvifEncode(
        status: Boolean,
        totalCost: Long,
        totalCount: Long,
        errorMsg: String?,
        avifSize: Float,
        jpgSize: Float
    ) {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        // A zero count gives -1 instead of dividing by zero. Otherwise Long division truncates:
        // cost 900 over count 4 gives 225, and 10 over 4 gives 2.
        val avgCost = if (totalCount == 0L) {
            -1L
        } else {
            totalCost / totalCount
        }

        // org.json drops a key whose value is put as null, so a null errorMsg leaves fail_reason
        // out of the payload.
        val dig =
            JSONObject().put("project_id", projectId).put("offline_id", offlineId).put(
                "scanID",
                commonShootVModel.currentShootingScanId
            )
                .put("device_type", projectDataModel.deviceType.value).put(
                    "status", status
                ).put("total_cost", totalCost).put(
                    "total_count", totalCount
                ).put("average_cost", avgCost).put("fail_reason", errorMsg)
                .put("avif_size", avifSize).put("jpg_size", jpgSize)
        digVModel.dig(DigRequest("AvifEncoderAction", dig.toString(), "AvifEncoderAction"))
    }

    /**
     * Only a Failed depth estimation is reported, as a capture finish with status 0; every other
     * state sends nothing.
     */
    private fun handleDepthEstimation(result: DepthEstimationResult) {
        when (result.algorithmState) {
            AlgorithmState.Failed -> {
                reportCaptureFinish(rsException = result.rsException)
            }

            else -> {}
        }
    }

    /**
     * This is the only place a capture finish with status 1 is sent, on Success. Failed sends
     * status 0, and other states are ignored.
     */
    private fun handlePanoramaAlign(result: PanoramaAlignResult) {
        when (result.algorithmState) {
            AlgorithmState.Failed -> {
                reportCaptureFinish(rsException = result.rsException)
            }

            AlgorithmState.Success -> {
                reportCaptureFinish(rsException = null)
            }

            else -> {}
        }
    }

    /**
     * The payload is built inside the fetchDeviceInfo callback. deviceInfo is parsed as a JSON
     * object, and JSONObject throws JSONException if the text is not valid JSON.
     */
    private fun reportShootFailed(
        rsException: RsException?
    ) {
        oscDeviceVModel.fetchDeviceInfo { deviceInfo ->
            val deviceInfoJson = JSONObject(deviceInfo)
            val offlineId = projectDataModel.offlineId
            val projectId = projectDataModel.projectId
            // optString returns an empty string for a missing key. In that case the display name
            // from the last connect result is used, and if that is null too, device_id is left out
            // of the payload.
            val deviceId: String? = deviceInfoJson.optString("model").takeIf { it.isNotEmpty() }
                ?: oscDeviceVModel.connectResultLiveData.value?.deviceInfo?.scanResultModel?.displayName
            val firmwareVersion = deviceInfoJson.optString("firmwareVersion").orEmpty()
            // For example, an exception with code 5 and msg "x" gives "5:x"; with no exception the
            // value is an empty string.
            val errorType = if (rsException == null) {
                ""
            } else {
                "${rsException.code}:${rsException.msg}"
            }

            // -1 marks the absence of an exception.
            val errorCode = rsException?.code ?: -1
            // battery is -1 when batteryUpdateLiveData has not received a value yet.
            val params = JSONObject().put("project_id", projectId).put("offline_id", offlineId).put(
                "scanID",
                commonShootVModel.currentShootingScanId
            )
                .put("device_id", deviceId)
                .put("device_type", projectDataModel.deviceType.value)
                .put("firmware_version", firmwareVersion).put("error_type", errorType)
                .put("error_code", errorCode).put(
                    "battery", oscDeviceVModel.batteryUpdateLiveData.value ?: -1
                )
            digVModel.dig(DigRequest("oscShootFailed", params.toString(), "oscShootFailed"))
        }
    }

    /**
     * Sends only the project and offline ids, with no scan id or device data.
     */
    private fun reportManualAlign() {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId

        val params =
            JSONObject().put("project_id", projectId)
                .put("offline_id", offlineId)
        digVModel.dig(
            DigRequest(
                "oscManualAlignClickSave",
                params.toString(),
                "oscManualAlignClickSave"
            )
        )
    }

    /**
     * status is 1 for a null exception and 0 otherwise. fail_reason is the exception's toString,
     * or an empty string when there is none.
     */
    private fun reportCaptureFinish(rsException: RsException?) {
        val params = JSONObject()
            .put("project_id", projectDataModel.projectId)
            .put("offline_id", projectDataModel.offlineId)
            .put("scanID", commonShootVModel.currentShootingScanId)
            .put("status", if (rsException == null) 1 else 0)
            .put("fail_reason", rsException?.toString().orEmpty())
        digVModel.dig(
            DigRequest(
                "onOSCCaptureFinish",
                params.toString(),
                "onOSCCaptureFinish"
            )
        )
    }

    /**
     * Records only the time; the timestamp feeds the second report sent from reportShootFinished.
     */
    private fun onFileCreated(rsException: RsException?) {
        fileCreatedMillis = System.currentTimeMillis()
    }

    /**
     * Always sends oscShoot once device info arrives. A second instaOscFish2Pano report follows
     * only if the device info matches a fixed marker and the shoot either succeeded or failed with
     * a throwable message containing "convertFile".
     */
    private fun reportShootFinished(rsException: RsException?) {
        oscDeviceVModel.fetchDeviceInfo { deviceInfo ->
            val deviceInfoJson = JSONObject(deviceInfo)
            // Measured when the callback runs, not when the stage arrived. For example, a start at
            // 1000 and a callback at 4500 give 3500.
            val duration = System.currentTimeMillis() - shootStartMillis
            val offlineId = projectDataModel.offlineId
            val projectId = projectDataModel.projectId
            val status = if (rsException == null) 1 else 0
            val scanSetting = commonShootVModel.panShootSetting.value
            // True only when a setting is present and its completeScanEnable is true; a null
            // setting gives false.
            val isTop = scanSetting?.completeScanEnable == true
            val deviceId: String? = deviceInfoJson.optString("model").takeIf { it.isNotEmpty() }
                ?: oscDeviceVModel.connectResultLiveData.value?.deviceInfo?.scanResultModel?.displayName
            val firmwareVersion = deviceInfoJson.optString("firmwareVersion").orEmpty()

            // On success this is a fixed literal; on failure it is the exception code as text.
            val errorGroup =
                if (rsException == null) "未知问题" else "${rsException.code}"

            val errorDetail =
                if (rsException == null) "" else "${rsException.code}:${rsException.msg}"

            val result = JSONObject()
                .put("project_id", projectId)
                .put("offline_id", offlineId)
                .put("duration", duration)
                .put("status", status)
                .put("scanID", commonShootVModel.currentShootingScanId)
                .put("is_top", isTop)
                .put("device_id", deviceId)
                .put("device_type", projectDataModel.deviceType.value)
                .put("firmware_version", firmwareVersion)
                .put("error_group", errorGroup)
                .put("error_detail", errorDetail)
                .put("battery", oscDeviceVModel.batteryUpdateLiveData.value ?: -1)
            digVModel.dig(
                DigRequest(
                    "oscShoot",
                    result.toString(),
                    "oscShoot"
                )
            )

            // Lowercasing with Locale.ROOT keeps the match independent of the device language. The
            // labelled return leaves only the callback, after oscShoot has already been sent.
            if (!deviceInfo.lowercase(Locale.ROOT).contains("insta360")) {
                return@fetchDeviceInfo
            }

            // A failure proceeds only if its throwable's message contains "convertFile". A null
            // throwable or message makes the check not true, so the report is skipped. For
            // example, a message "convertFile error" proceeds.
            if (
                rsException != null &&
                rsException.throwable?.message?.contains("convertFile") != true
            ) {
                return@fetchDeviceInfo
            }

            // Counts from FILE_CREATED rather than STARTED, so it covers only the time after the
            // file appeared.
            val duration2 = System.currentTimeMillis() - fileCreatedMillis
            val result2 = JSONObject()
                .put("project_id", projectId)
                .put("offline_id", offlineId)
                .put("duration", duration2)
                .put("status", status)
                .put("scanID", commonShootVModel.currentShootingScanId)
                .put("device_id", deviceId)
                .put("device_type", projectDataModel.deviceType.value)
                .put("firmware_version", firmwareVersion)
                .put("fail_reason", errorDetail)
                .put("error_group", errorGroup)
                .put("error_detail", errorDetail)
                .put("battery", oscDeviceVModel.batteryUpdateLiveData.value ?: -1)
            digVModel.dig(
                DigRequest(
                    "instaOscFish2Pano",
                    result2.toString(),
                    "instaOscFish2Pano"
                )
            )
        }
    }

    /**
     * The start time is recorded before waiting for device info, so the wait does not shorten
     * later durations.
     */
    private fun reportShootStart(res: ShootResult) {
        shootStartMillis = System.currentTimeMillis()
        oscDeviceVModel.fetchDeviceInfo { deviceInfo ->
            val deviceInfoJson = JSONObject(deviceInfo)
            val deviceId = deviceInfoJson.optString("model").takeIf { it.isNotEmpty() }
                ?: oscDeviceVModel.connectResultLiveData.value?.deviceInfo?.scanResultModel?.displayName
            val serialNumber = deviceInfoJson.optString("serialNumber").orEmpty()
            val firmwareVersion = deviceInfoJson.optString("firmwareVersion").orEmpty()
            val offlineId = projectDataModel.offlineId
            val projectId = projectDataModel.projectId

            // scanID comes from the shoot result here, not from commonShootVModel. device_brand
            // carries the model, device_id carries the serial number, and mode_type is fixed at 1.
            val params =
                JSONObject().put("project_id", projectId).put("offline_id", offlineId)
                    .put("device_brand", deviceId).put("device_id", serialNumber)
                    .put("firmware_version", firmwareVersion).put("scanID", res.scanId)
                    .put("mode_type", 1)
            digVModel.dig(DigRequest("oscShootAction", params.toString(), "oscShootAction"))
        }
    }
}
