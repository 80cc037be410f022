/*
 * Produces a fresh MutableLiveData carrying Float values, with no initial value, on every call.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function0

object PanoQualityTipFragShowFactory : Function0<MutableLiveData<Float>> {
    override fun invoke(): MutableLiveData<Float> = MutableLiveData()
}
