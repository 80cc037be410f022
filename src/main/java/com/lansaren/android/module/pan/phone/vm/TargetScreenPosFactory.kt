/*
 * Supplies a new MutableLiveData of RenderScript Float3 values on every invoke, with no initial
 * value.
 */
package com.lansaren.android.module.pan.phone.vm

import android.renderscript.Float3
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function0

object TargetScreenPosFactory : Function0<MutableLiveData<Float3>> {
    override fun invoke(): MutableLiveData<Float3> = MutableLiveData()
}
