/*
 * Shares camera state between its users through three LiveData streams. The take request and take
 * result each carry a File as a one-off event, and the current CameraModel is kept as ordinary
 * LiveData. Each public read-only property is set from its getMutable function, so it is the same
 * object that the setters and post functions write to. Because those initializers read each lazy
 * straight away, all three objects are created along with the view model.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.livedata.MutableOneOffLiveData
import com.lansaren.android.livedata.OneOffLiveData
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.postOneTimeEvent
import com.lansaren.android.structure.viewmodel.RsViewModel
import java.io.File

class CameraViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    //监听拍照动作
    private val takeActionLazy = lazy { MutableOneOffLiveData<File>() }
    /**
     * Reading takeActionLazy here depends on its declaration coming first, because Kotlin runs
     * property initializers in declaration order.
     */
    val takeAction: OneOffLiveData<File> = getMutableTakeAction()

    //相机实时数据
    private val cameraModelLazy = lazy { MutableLiveData<CameraModel?>() }
    val cameraModel: LiveData<CameraModel?> = getMutableCameraModel()

    fun setCameraModel(model: CameraModel?) {
        // LiveData.setValue must be called on the main thread, and observers receive the new model
        // right away.
        getMutableCameraModel().value = model
    }

    fun getMutableCameraModel(): MutableLiveData<CameraModel?> {
        return cameraModelLazy.value
    }

    fun getMutableTakeAction(): MutableOneOffLiveData<File> {
        return takeActionLazy.value
    }

    //监听拍照结果反馈
    private val takeResultLazy = lazy { MutableOneOffLiveData<File>() }
    val takeResult: OneOffLiveData<File> = getMutableTakeResult()

    fun getMutableTakeResult(): MutableOneOffLiveData<File> {
        return takeResultLazy.value
    }

    fun postTakeResult(file: File) {
        getMutableTakeResult().postOneTimeEvent(file)
    }

    fun postTakeAction(file: File) {
        getMutableTakeAction().postOneTimeEvent(file)
    }
}
