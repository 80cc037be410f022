/*
 * Adapts the base camera to one camera family with a 40-second timeout, deletion enabled, a
 * startup check and options built from the device's reported info. convertFileFallback fetches
 * info and, only for the model matched by isThetaSc, runs startSession3, which starts a session
 * and then sets the client version; other models finish at once. Outcomes reach the caller through
 * block, null on success or a Throwable on failure. createBaseParameters reads the cached info
 * field and skips its format and HDR steps while that field is null.
 */
package com.lansaren.android.module.device.osc.imp.theta

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.device.osc.api.ApiErrorResponse
import com.lansaren.android.module.device.osc.api.ApiExceptionResponse
import com.lansaren.android.module.device.osc.api.ApiSuccessResponse
import com.lansaren.android.module.device.osc.camera.BaseOscCamera
import com.lansaren.android.module.device.osc.imp.exceptions.CameraException
import com.lansaren.android.module.device.osc.imp.theta.options.AppFilterOption
import com.lansaren.android.module.device.osc.imp.theta.options.AppJPEGFileFormat
import com.lansaren.android.module.device.osc.imp.theta.options.CameraFirmVersion
import com.lansaren.android.module.device.osc.model.BaseParameters
import com.lansaren.android.module.device.osc.model.Info
import com.lansaren.android.module.device.osc.model.SetOptionsParameters
import com.lansaren.android.module.device.osc.model.StartSessionParameters
import com.lansaren.android.utils.SPUtils

class ThetaCamera : BaseOscCamera("ThetaCamera", "http://192.168.1.1/") {
    override fun convertFileFallback(
        owner: LifecycleOwner,
        context: Context,
        block: (e: Throwable?) -> Unit
    ) {
        // Each of the three recognised response types ends in exactly one call to block.
        fetchInfo().observe(owner) { response ->
            if (response is ApiSuccessResponse) {
                // Only the THETA SC needs a session set up before use
                if (isThetaSc(response.body)) {
                    startSession3(owner, block)
                } else {
                    block(null)
                }
            } else if (response is ApiErrorResponse) {
                // A missing error body or message becomes an empty string, so the exception text
                // is never null.
                val msg = response.body?.error?.message ?: ""
                block.invoke(CameraException("initCamera", "thetaCameraInitFailed", msg))
            } else if (response is ApiExceptionResponse) {
                block.invoke(
                    CameraException(
                        "initCamera",
                        "thetaCameraInitFailed",
                        response.throwable.message ?: ""
                    )
                )
            }
        }
    }

    fun startSession3(
        owner: LifecycleOwner,
        block: (e: Throwable?) -> Unit
    ) {
        // The two requests run in sequence: setOptions2 starts only after startSession2 succeeds,
        // and it passes the base class's current sessionId.
        startSession2(StartSessionParameters.toCommandExecuteInput()).also { liveData ->
            liveData.observe(owner) {
                if (it is ApiSuccessResponse) {
                    setOptions2(
                        SetOptionsParameters.toCommandExecuteInput(
                            ThetaCameraParameters().apply { setClientVersion(2) },
                            sessionId
                        )
                    ).observe(owner) {
                        if (it is ApiSuccessResponse) {
                            block(null)
                        } else {
                            // Any non-success from setting options, whether an error or an
                            // exception, gets the same fixed message.
                            block(Exception("初始化失败，清退出重进"))
                        }
                    }
                } else if (it is ApiErrorResponse) {
                    val msg = it.body?.error?.message ?: ""
                    // A camera that rejects startSession as unknownCommand is treated as ready, so
                    // block gets null and no options are set.
                    if (it.body?.error?.code == "unknownCommand") {
                        block(null)
                    } else {
                        block(Exception(msg))
                    }
                } else {
                    // Exception responses and any other response type land here with a fixed
                    // message.
                    block(Exception("初始化失败，清退出重进！"))
                }
            }
        }

    }

    fun isThetaSc(body: Info): Boolean {
        // Exact, case-sensitive match on the model string; any other model skips session setup.
        return body.model == "RICOH THETA SC"
    }

    override val timeoutMillis: Long
        get() {
            return 40 * 1000L
        }

    override fun isDeleteEnabled(): Boolean {
        return true
    }

    override fun createBaseParameters(exposureCompensation: Double): BaseParameters {
        val cameraInfo = info
        val thetaCameraParameters = ThetaCameraParameters()
        // Starts at the 5376 format, so the HDR lookup uses it even when no fileFormat is set on
        // the parameters.
        var fileFormat = AppJPEGFileFormat.JPEG_5376_2688.fileFormat

        cameraInfo?.let {
            // 5376 wins when both formats are enabled; 6720 is checked only when 5376 is not.
            if (AppJPEGFileFormat.JPEG_5376_2688.isEnabled(it.model)) {
                RsLog.logOsc("support 5376")
                fileFormat = AppJPEGFileFormat.JPEG_5376_2688.fileFormat
                thetaCameraParameters.fileFormat = fileFormat
            } else {
                if (AppJPEGFileFormat.JPEG_6720_3360.isEnabled(it.model)) {
                    RsLog.logOsc("support 6720")
                    fileFormat = AppJPEGFileFormat.JPEG_6720_3360.fileFormat
                    thetaCameraParameters.fileFormat = fileFormat
                }
            }
        }

        thetaCameraParameters.apply {
            cameraInfo?.let {
                // HDR is considered only if the filter list enabled for this model, firmware and
                // chosen format contains it.
                if (AppFilterOption.getEnabledList(
                        CameraFirmVersion(it.model, it.firmwareVersion),
                        fileFormat
                    ).contains(
                        AppFilterOption.FILTER_HDR
                    )
                ) {
                    // The stored flag defaults to true, so HDR stays on unless the debug store
                    // holds false.
                    val hdrBoolean = SPUtils.get(
                        "use_camera_hdr",
                        true,
                        "debug_options_share_data"
                    ) as Boolean
                    RsLog.logOsc("set hdr $hdrBoolean")
                    if (hdrBoolean) {
                        filter = AppFilterOption.FILTER_HDR.value
                    }
                }
            }
            // 100.0 leaves the exposure compensation unset
            if (exposureCompensation != 100.0)
                // Qualified with this@apply because the method parameter of the same name would
                // otherwise shadow the property.
                this@apply.exposureCompensation = exposureCompensation
        }
        // The caller gets formattedSetOptions rather than the parameter object itself.
        return thetaCameraParameters.formattedSetOptions
    }

}
