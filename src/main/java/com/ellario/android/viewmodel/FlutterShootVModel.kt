/*
 * Drives a Flutter capture page from native code over one method channel named "CaptureShootPage".
 * Each method packs its arguments into a map or a JSON string, calls a Dart method by name and
 * logs failures. initMethodChannel must run before any other method, because methodChannel is
 * lateinit and reading it earlier throws UninitializedPropertyAccessException. The scan methods
 * call their callback only when Dart reports success; on error or notImplemented they just log.
 * cancelShoot works the other way: its result lambda runs only on failure.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.RsSettings
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.JsonUtil

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class FlutterShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * Assigned in initMethodChannel and read by every other method, so those methods throw until
     * it is set.
     */
    lateinit var methodChannel: MethodChannel
    private val logTag = "shoot_log"


    fun startShoot(
        offLineId: String,
        scanId: String,
        floor: Int,
        isGalois: Boolean,
        deviceType: DeviceType,
        initShootConfig: GaloisShotConfig
    ) {
        // Metadata entries are copied one by one into a JSONObject so they travel as a JSON
        // string, while params are serialized separately through JsonUtil.
        val metadata = initShootConfig.metadata
        val params = initShootConfig.params
        val jobs = JSONObject()
        for (key in metadata.keys) {
            val value = metadata[key]
            jobs.put(key, value)
        }

        RsLog.logDefault("$logTag flutter startShoot $params")
        // The floor is sent as a string here, for example 2 becomes "2", whereas addScan sends it
        // as an Int. The Dart side must accept both forms.
        methodChannel.invokeMethod("startShoot", mapOf(
            "offlineId" to offLineId,
            "scanId" to scanId,
            "licenseType" to RsSettings.getGaloisLicenseType(isGalois),
            "floor" to floor.toString(),
            "deviceType" to deviceType.value,
            "shotInputConfig" to JsonUtil.toJson(params),
            "shotInputConfigWithJubs" to jobs.toString(),
        ), object : MethodChannel.Result {
            // The success value is ignored, so the caller gets no confirmation that shooting
            // started.
            override fun success(result: Any?) { }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("$logTag startShoot error ")
            }
            override fun notImplemented() {
                RsLog.logDefault("$logTag startShoot notImplemented ")
            }
        })
    }

    fun changeShootConfig(
        offLineId: String,
        paramsJsonString:String,
    ) {
        // Channels dispatch on the exact method name, so this string must match the Dart handler
        // exactly as written.
        methodChannel.invokeMethod("changShootConfig", mapOf(
            "offlineId" to offLineId,
            "paramsJsonString" to paramsJsonString
        ), object : MethodChannel.Result {
            // The result is ignored on every path, so the caller never learns whether the new
            // config was applied.
            override fun success(result: Any?) { }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("$logTag startShoot error ")
            }
            override fun notImplemented() {
                RsLog.logDefault("$logTag startShoot notImplemented ")
            }
        })
    }

    fun updateScanPly(offLineId: String, scanId: String, plyPath: String, completePly:String, callback: () -> Unit) {
        // The existence check is only logged; the path is sent even when the file is missing.
        RsLog.logDefault("flutter updateScanPly $scanId plyExist = ${File(plyPath).exists()}")
        val json = JSONObject()
        json.put("offlineId", offLineId)
        json.put("scanId", scanId)
        // The single path is wrapped in a one-element JSON array, so "/x.ply" is sent as
        // ["/x.ply"].
        val jsonArray = JSONArray()
        jsonArray.put(plyPath)
        json.put("plyPath", jsonArray)
        json.put("completePly", completePly)
        // The payload is a JSON string rather than a map, so the Dart handler has to decode it
        // itself.
        methodChannel.invokeMethod("updateScanPly", json.toString(), object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("flutter updateScanPly success $scanId")
                callback()
            }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("flutter updateScanPly error $scanId")
            }
            override fun notImplemented() {
                RsLog.logDefault("flutter updateScanPly notImplemented $scanId")
            }
        })
    }
    /**
     * Mirrors updateScanPly: the callback fires only after Dart reports success.
     */
    fun updateScanMatrix(offLineId: String, scanId: String, matrix: FloatArray, callback: () -> Unit) {
        RsLog.logDefault("flutter updateScanMatrix $scanId ${matrix.joinToString(",")}")
        val json = JSONObject()
        json.put("offlineId", offLineId)
        json.put("scanId", scanId)
        // JsonUtil output is parsed back into a JSONArray so the matrix nests as a real array, for
        // example [1.0,0.0], rather than as a quoted string.
        json.put("matrix", JSONArray(JsonUtil.toJson(matrix)))
        methodChannel.invokeMethod("updateScanMatrix", json.toString(), object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("updateScanMatrix success $scanId")
                callback()
            }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("updateScanMatrix error $scanId $errorCode $errorMessage $errorDetails")
            }
            override fun notImplemented() {
                RsLog.logDefault("updateScanMatrix notImplemented $scanId")
            }
        })
    }

    /**
     * Unlike updateScanPly and updateScanMatrix, the arguments go as a map, and floor keeps its
     * Int type.
     */
    fun addScan(offLineId: String, scanId: String, floor: Int, callback: () -> Unit) {
        RsLog.logDefault("flutter addScan $scanId")
        methodChannel.invokeMethod("addScan", mapOf(
            "offlineId" to offLineId,
            "scanId" to scanId,
            "floor" to floor
        ), object : MethodChannel.Result {
            // The callback fires only on success, so after an error or notImplemented it is never
            // invoked.
            override fun success(result: Any?) { callback() }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("addScan error $scanId")
            }
            override fun notImplemented() {
                RsLog.logDefault("addScan notImplemented $scanId")
            }
        })
    }

    /**
     * The callback runs only after Dart confirms success; failures are logged with the scanId
     * only.
     */
    fun deleteScan(offLineId: String, scanId: String, callback: () -> Unit) {
        RsLog.logDefault("flutter deleteScan $scanId")
        methodChannel.invokeMethod("deleteScan", mapOf(
            "offlineId" to offLineId,
            "scanId" to scanId
        ), object : MethodChannel.Result {
            override fun success(result: Any?) {
                RsLog.logDefault("deleteScan success $scanId")
                callback()
            }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDefault("deleteScan error $scanId")
            }
            override fun notImplemented() {
                RsLog.logDefault("deleteScan notImplemented $scanId")
            }
        })
    }

    /**
     * The result lambda reports failures only. A successful cancel produces no CancelShootResult
     * here, so any success outcome has to arrive some other way.
     */
    fun cancelShoot(offLineId: String, scanId: String, result: (CancelShootResult) -> Unit) {
        RsLog.logDevice("$logTag cancelShoot")
        methodChannel.invokeMethod("cancelShoot", mapOf(
            "scanId" to scanId,
            "offlineId" to offLineId
        ), object : MethodChannel.Result {
            override fun success(result: Any?) {
                // The success value is discarded and the result lambda is not called.
                RsLog.logDevice("$logTag cancelShoot methodCall success")
            }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                RsLog.logDevice("$logTag cancelShoot methodCall e $errorCode $errorMessage")
                // The channel error code and message are joined into one RsException message under
                // the fixed code -10000, tied to this scanId.
                result(CancelShootResult(scanId, RsException(-10000, "$errorCode $errorMessage")))
            }
            override fun notImplemented() {
                RsLog.logDevice("$logTag cancelShoot methodCall notImplemented")
                // notImplemented is reported with the same -10000 code, so callers can tell it
                // apart only by the message text.
                result(CancelShootResult(scanId, RsException(-10000, "notImplemented")))
            }
        })
    }

    fun initMethodChannel(engine:FlutterEngine){
        // Binds to the given engine's binary messenger. Calling this again replaces the channel,
        // so later calls go to the newest engine.
        methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "CaptureShootPage")    }

}
