/*
 * Builds a new RsMutableLiveData whose type admits null PhoneShootResult values, one instance per
 * invoke, created with the no-argument constructor.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.device.PhoneShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData
import kotlin.jvm.functions.Function0

object PhoneShootResultFactory : Function0<RsMutableLiveData<PhoneShootResult?>> {
    override fun invoke(): RsMutableLiveData<PhoneShootResult?> = RsMutableLiveData()
}
