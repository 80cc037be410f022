/*
 * Each invocation yields an independent MutableLiveData of Int that holds no value until one is
 * set.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function0

object PhoneShootSceneFragmentActionFactory : Function0<MutableLiveData<Int>> {
    override fun invoke(): MutableLiveData<Int> = MutableLiveData()
}
