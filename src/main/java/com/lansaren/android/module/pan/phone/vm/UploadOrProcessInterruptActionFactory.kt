/*
 * Returns a separate MutableLiveData for CaptureUploadOrProcessInterruptedAction on each call, so
 * no instance is shared, and none holds a value until one is posted or set.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.device.CaptureUploadOrProcessInterruptedAction
import kotlin.jvm.functions.Function0

object UploadOrProcessInterruptActionFactory :
    Function0<MutableLiveData<CaptureUploadOrProcessInterruptedAction>> {
    override fun invoke(): MutableLiveData<CaptureUploadOrProcessInterruptedAction> =
        MutableLiveData()
}
