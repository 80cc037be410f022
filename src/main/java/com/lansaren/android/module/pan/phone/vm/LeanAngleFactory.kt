/*
 * Creates a new MutableLiveData of Float with no value each time it is invoked.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function0

object LeanAngleFactory : Function0<MutableLiveData<Float>> {
    override fun invoke(): MutableLiveData<Float> = MutableLiveData()
}
