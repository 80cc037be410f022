/*
 * Returns a newly made MutableLiveData of Boolean, unset, every time it is invoked.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function0

object ReloadActionFactory : Function0<MutableLiveData<Boolean>> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData()
}
