/*
 * Finishes two steps of a panorama-camera capture: it converts the scan's panorama JPEG into an
 * AVIF file next to it, and it writes a JSON device record for the scan. Each step reports its
 * outcome through its own live data, which is created lazily, kept private for writing and exposed
 * read-only. encodeOscAvif sets its result directly and calls finishBlock on each return path.
 * onShootCompleted builds the record from the camera's info string, the app version and the last
 * known location, writes it to deviceInfo.txt, and posts the outcome. The time taken by the first
 * encode is saved in preferences and decides whether later encodes run at all.
 */
package com.lansaren.android.module.pan.vm

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.google.gson.JsonObject
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.device.OscShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageThird
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.VersionUtil
import com.lansaren.rsavifencoder.RSAvifUtil
import java.io.File
import java.util.Locale
import org.json.JSONObject

internal class OscShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * onShootCompleted posts every outcome here with state RECORD_INFO, whether it succeeded or
     * failed; a failure carries an RsException.
     */
    private val shootResultMutable: RsMutableLiveData<OscShootResult>  by lazy {
        RsMutableLiveData()
    }

    /**
     * This is the same object typed as RsLiveData, so observers can read it but cannot publish to
     * it.
     */
    val shootResult: RsLiveData<OscShootResult> by lazy {
        shootResultMutable
    }

    /**  全景相机的处理结果 */
    private val avifResultMutable: RsMutableLiveData<AvifShootResult> by lazy {
        RsMutableLiveData()
    }

    val avifResult: RsLiveData<AvifShootResult> by lazy {
        avifResultMutable
    }


    /**
     * 处理全景照片转avif
     */
    fun encodeOscAvif(projectID: String, scanID: String, finishBlock: () -> Unit) {
        // finishBlock runs once on every path: when no picture is found, when the device is
        // skipped, or after a result is set. The result is set only on the last of these.
        RsLog.logOsc("doAvifEncoder OSC : projectID is $projectID,scanID is $scanID")
        val origin =
            ProjectFileManager.getPanoImage(projectID, scanID, DeviceType.OSCCAMERA)
        if (origin == null) {
            RsLog.logOsc("projectID is $projectID,scanID is $scanID,picture not found")
            finishBlock()
            return
        }
        val path = origin.absolutePath
        // Output goes beside the source as panoImage.avif. A file left from an earlier run is
        // deleted first, so a stale file is not read as this run's output or size.
        val dir = origin.parentFile!!.absolutePath + "/panoImage.avif"
        if (File(dir).exists()) {
            File(dir).delete()
        }
        // This is the duration in ms of the first encode on this device, and -1 means it has never
        // been measured. If it exceeds 4000, for example 4200, every later call returns here
        // without encoding and without setting avifResult.
        val avifCostTime = SPUtils.get("osc_avif_cost", -1L) as Long
        if (avifCostTime > 4_000L) {
            RsLog.logOsc("projectID is $projectID,this phone is refused by developer because time cost is too long")
            finishBlock()
            return
        }
        val startTime = System.currentTimeMillis()
        val result = RSAvifUtil.convertJPEG2AVIF(path, dir)
        val endTime = System.currentTimeMillis()
        val costTime = endTime - startTime
        // Preferences are read again here, so only the first measurement is stored and later runs
        // never overwrite it.
        if (SPUtils.get("osc_avif_cost", -1L) == -1L) {
            SPUtils.put("osc_avif_cost", costTime)
        }
        // Sizes are in MiB; for example, 3,145,728 bytes gives 3.0, and a missing file gives 0.
        val avifFileSize = if (File(dir).exists()) File(dir).length() / 1024f / 1024f else 0f
        val jpgFileSize = if (File(path).exists()) File(path).length() / 1024f / 1024f else 0f
        RsLog.logOsc("全景相机avif encode结果: ${result.isSuccess},avif耗时:${costTime}")
        // The sizes were computed before this delete, so after a failure avifFileSize still
        // reflects any partial output.
        if (!result.isSuccess) {
            RsLog.logOsc("全景相机avif encode 失败原因: ${result.message}")
            if (File(dir).exists()) {
                File(dir).delete()
                RsLog.logOsc("全景相机avif encode 失败，把可能是错误的avif数据删除掉")
            }
        }
        // The arguments are the success flag, the elapsed ms, a constant 1L, the encoder message,
        // the AVIF size and the JPEG size.
        avifResultMutable.setValue(
            AvifShootResult(
                result.isSuccess,
                costTime,
                1L,
                result.message,
                avifFileSize,
                jpgFileSize
            )
        )
        finishBlock()
    }

    fun onShootCompleted(info: String, projectId: String, scanId: String) {
        logMessageThird("拍摄完成 info = $info")
        when {
            // One non-empty id is enough to try writing. Only when both are empty is error 400005,
            // carrying both ids, posted without touching any file.
            projectId.isNotEmpty() || scanId.isNotEmpty() -> {
                runLoggedSafely {
                    val deviceInfo = buildDeviceInfoJson(info, projectId, scanId)
                    // writeDeviceInfo returns null on success, so a non-null value means the write
                    // failed and is attached to the posted result.
                    val error = writeDeviceInfo(deviceInfo, projectId, scanId)
                    // runLoggedSafely runs this off the main thread, so the result is posted.
                    if (error == null) {
                        shootResultMutable.postValue(
                            OscShootResult(OscShootResult.State.RECORD_INFO, projectId, scanId))
                    } else {
                        shootResultMutable.postValue(
                            OscShootResult(
                                OscShootResult.State.RECORD_INFO,
                                projectId,
                                scanId,
                                error
                            ))
                    }
                }
            }
            else -> {
                shootResultMutable.postValue(
                    OscShootResult(
                        OscShootResult.State.RECORD_INFO,
                        projectId,
                        scanId,
                        RsException(400005, "$scanId $projectId")
                    )
                )
            }
        }
    }

    private fun buildDeviceInfoJson(info: String, projectId: String, scanId: String): String {

        // This throws JSONException when info is not a JSON object, which ends the block before
        // any result is posted.
        val jsonObjectDeviceInfo = JSONObject(info)
        val model = jsonObjectDeviceInfo.optString("model") ?: ""
        var manufacturer = jsonObjectDeviceInfo.optString("manufacturer") ?: ""
        val serialNumber = jsonObjectDeviceInfo.optString("serialNumber") ?: ""


        // The match ignores case under the ROOT locale, so any capitalisation of this maker string
        // is replaced.
        if (manufacturer.lowercase(Locale.ROOT) == "arashi vision") {
            manufacturer = "Insta360"
        }



        // DataType is "fisheyeDiagram" only when the scan directory exists and at least one
        // fisheye file is listed for the OSC device. In every other case it is "panorama".
        val scanDir = ProjectFileManager.getExistingScanDir(projectId, scanId)
        val finalDataType = if (scanDir != null && scanDir.exists()) {
            val fisheyeFile = File(scanDir, "fisheyeDiagram.jpg")
            val fisheyeFileList =
                ProjectFileManager.getFisheyeDiagramFiles(projectId, scanId, DeviceType.OSCCAMERA)
            // 鱼眼图存在
            if (fisheyeFileList.isNotEmpty()) {
                "fisheyeDiagram"
            } else {
                "panorama"
            }
        } else {
            "panorama"
        }


        // GPS is "longitude,latitude" from the last cached fix, taken from the GPS provider if it
        // is enabled and otherwise from the network provider. It stays empty when neither provider
        // is enabled or when there is no cached fix.
        var gps = ""
        val locationManager =
            RsBase.instance.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (null != locationManager) {
            val providers = locationManager.getProviders(true)
            var locationProvider = ""
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果GPS
                locationProvider = LocationManager.GPS_PROVIDER
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //是否为网络位置控制器
                locationProvider = LocationManager.NETWORK_PROVIDER
            }
            if ("" != locationProvider) {
                // Android throws SecurityException here when location permission is not granted,
                // which would also end the block before anything is posted.
                val location = locationManager.getLastKnownLocation(locationProvider)
                if (null != location) {
                    gps = "${location.longitude},${location.latitude}"
                }
            }
        }
        val jsonObject = JsonObject().apply {
            addProperty(
                "DeviceModel", model
            )
            addProperty(
                "DeviceType", manufacturer
            )
            addProperty(
                "PhoneOS", "Android " + Build.VERSION.SDK_INT
            )
            addProperty("DeviceUID", serialNumber)
            addProperty("GPS", gps)
            // Orientation is always written as an empty string.
            addProperty("Orientation", "")
            addProperty("Version", VersionUtil.getVersionName())
            addProperty("DataType", finalDataType)
        }
        return jsonObject.toString()
    }

    /**
     * Returns null after a successful write, and RsException -10000 when the input is empty or the
     * write fails.
     */
    private fun writeDeviceInfo(deviceInfo: String, projectId: String, scanId: String): RsException? {
        if (deviceInfo.isNotEmpty() == true) {
            val scanDir = ProjectFileManager.getScanDir(projectId, scanId)
            val deviceInfoFile = File(scanDir?.absolutePath, "deviceInfo.txt")
            try {
                // Non-blank content already in the file means a record exists for this scan. It is
                // reported through CaptureGlobal, but the file is still overwritten below.
                if (deviceInfoFile.exists()) {
                    val stringFromFilePath = FileUtils.readFileContent(deviceInfoFile)
                    RsLog.logOsc("写 deviceInfo 之前 device info  =  $stringFromFilePath")
                    if (stringFromFilePath.trim().isNotEmpty()) {
                        CaptureGlobal.instance.reportError(
                            "OscShootVModel",
                            "oscShootDeviceInfoDouble",
                            "需要解决",
                            "projectId=${projectId}, scanId=${scanId}, stringFromFilePath=${stringFromFilePath}",
                            null
                        )
                    }
                }
            } catch (e: Exception) {
                // A failed read is only logged and does not stop the write that follows.
                RsLog.logOsc("try getDeviceInfo str e = ${e.message}")
            }
            // writeStringToFile returns a Boolean, which is mapped to null for success or to an
            // RsException for failure.
            return if (FileUtils.writeStringToFile(deviceInfo, deviceInfoFile.absolutePath)) {
                null
            } else {
                RsException(-10000, "write deviceInfo error")
            }
        } else {
            return RsException(-10000, "deviceInfo is empty")
        }
    }
}
