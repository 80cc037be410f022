/*
 * Handles camera events for one gimbal move result on a PanShootFrag. On start, it closes the
 * photo trace scope, opens the gimbal-move scope and lets the move go on. On save, it passes the
 * file to the shoot view model and reports its position. On error, it cancels the shoot and may
 * send a check request.
 */
package com.lansaren.android.module.pan.fragments

import android.os.Build

import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper

import java.io.File

import org.json.JSONObject

internal class TakePicCallback(
    private val frag: PanShootFrag,
    private val result: PanMoveResult
) :
    RsCamera.Callback {
    override fun onStart() {
        super.onStart()
        RSTraceWrapper.sharedInstance().endScope("拍摄", "拍摄照片", 1, "")
        RSTraceWrapper.sharedInstance().beginScope("拍摄", "云台移动", "")
        // This runs after the trace scopes switch, so the movement is timed under the gimbal-move
        // scope.
        result.continueAction?.invoke()
    }

    override fun onSaved(file: File, fromCache: Boolean, uploadNeeded: Boolean, isLast: Boolean) {
        RsLog.logPan("takePic onFinished ${file.name}-----------")
        frag.panShootVModel.processShootPic(
            file,
            false,
            frag.projectDataModel.is16kShoot(),
            PanShootFragOnFinishedCallback(file, frag)
        )
        // Gives the 1-based position of the matching angle, or 0 when no file name matches, since
        // indexOfFirst returns -1.
        val index = result.angles.indexOfFirst { it.fileName == file.nameWithoutExtension } + 1
        frag.panDigVModel.reportPanShootImage(index, false, file.name)
    }

    override fun onError(throwable: Throwable, reportAiResult: Boolean, needContinue: Boolean) {
        // Closes the same scope as onStart, but with status 0 instead of 1.
        RSTraceWrapper.sharedInstance().endScope("拍摄", "拍摄照片", 0, "")
        frag.panDeviceVModel.cancelShoot(RsException(400003, throwable.message ?: ""))
        if (needContinue) {
            val staffKey = frag.projectDataModel.projectModel.projectOfflineId
            val model = Build.MODEL
            val osVersion = Build.VERSION.SDK_INT.toString()
            // The request carries the project offline id, device model, SDK level and is_scale 0.
            val params =
                JSONObject().put("offline_id", staffKey).put("device_id", model).put(
                    "firmware_version",
                    osVersion
                ).put("is_scale", 0)
            frag.digVModel.dig(
                DigRequest(
                    "onShootImageCheck", params.toString(), "onShootImageCheck"
                )
            )
        }
    }
}
