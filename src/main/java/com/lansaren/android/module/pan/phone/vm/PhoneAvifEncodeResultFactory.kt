/*
 * Returns a fresh RsMutableLiveData for AvifShootResult values on every invoke, using the
 * no-argument constructor, so separate callers never share one holder.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData
import kotlin.jvm.functions.Function0

object PhoneAvifEncodeResultFactory : Function0<RsMutableLiveData<AvifShootResult>> {
    override fun invoke(): RsMutableLiveData<AvifShootResult> = RsMutableLiveData()
}
