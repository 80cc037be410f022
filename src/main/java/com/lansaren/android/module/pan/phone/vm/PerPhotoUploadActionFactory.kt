/*
 * Each call returns a new RsMutableLiveData typed to PhotoUploadModel, built with its no-argument
 * constructor, so no instance is shared between callers.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.device.PhotoUploadModel
import com.lansaren.android.structure.livedata.RsMutableLiveData
import kotlin.jvm.functions.Function0

object PerPhotoUploadActionFactory : Function0<RsMutableLiveData<PhotoUploadModel>> {
    override fun invoke(): RsMutableLiveData<PhotoUploadModel> = RsMutableLiveData()
}
