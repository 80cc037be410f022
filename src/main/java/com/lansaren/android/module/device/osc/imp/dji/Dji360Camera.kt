/*
 * Supplies the shared OSC camera flow with capture parameters for a camera at a fixed local
 * address, and post-processes its takePicture results. The base class performs the request, and
 * this class only reshapes the parameters it sends and the responses it returns. createParameters
 * reuses the InstaCameraParameters type with HDR set and the caller's exposure value. takePicture
 * wraps the base LiveData and passes every emission on.
 */
package com.lansaren.android.module.device.osc.imp.dji

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.lansaren.android.module.device.osc.api.ApiResponse
import com.lansaren.android.module.device.osc.api.ApiSuccessResponse
import com.lansaren.android.module.device.osc.camera.BaseOscCamera
import com.lansaren.android.module.device.osc.imp.insta.InstaCameraParameters
import com.lansaren.android.module.device.osc.model.BaseParameters
import com.lansaren.android.module.device.osc.model.CommandExecuteInput
import com.lansaren.android.module.device.osc.model.TakePictureOutput
import com.lansaren.android.module.device.osc.model.TakePictureParameters

/**
 * OSC Camera（DJI）相机对象
 */
class Dji360Camera : BaseOscCamera(
    "Dji360Camera",
    "http://192.168.2.1/"
) {


    /**
     * 创建参数类型
     * 拍照时候需要指定 captureMode 为 image
     */
    override fun createBaseParameters(exposureCompensation: Double): BaseParameters {
        // The exposure value given by the caller is copied in unchanged, and the other two fields
        // are fixed strings.
        return InstaCameraParameters().apply {
            this.setHdr("hdr")
            this.exposureCompensation = exposureCompensation
            this.captureMode = "image"
        }
    }

    // 重写 takePicture 方法，在拍照完成后，将状态改为 inProgress

    override fun takePicture2(input: CommandExecuteInput<TakePictureParameters>): LiveData<ApiResponse<TakePictureOutput>> {
        val data = MediatorLiveData<ApiResponse<TakePictureOutput>>()

        // Every emission of the base call is forwarded. Only a successful response whose body
        // reports done() is rewritten, so errors and unfinished polls pass through as they are.
        data.addSource(super.takePicture2(input)) { t ->
            if (t is ApiSuccessResponse) {
                if (t.body.done()) {
                    val output = withInProgressStatus(t.body)
                    data.value = ApiSuccessResponse(output)
                } else {
                    data.value = t
                }
            } else {
                data.value = t
            }
        }

        return data
    }

    fun withInProgressStatus(output: TakePictureOutput): TakePictureOutput {
        // copy returns a new output with only state replaced and leaves the received body
        // untouched.
        return output.copy(state = "inProgress")
    }


}
