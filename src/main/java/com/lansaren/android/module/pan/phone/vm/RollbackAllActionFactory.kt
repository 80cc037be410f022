/*
 * Every invoke returns a separate MutableOneOffLiveData of Any, built with its no-argument
 * constructor.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.livedata.MutableOneOffLiveData
import kotlin.jvm.functions.Function0

object RollbackAllActionFactory : Function0<MutableOneOffLiveData<Any>> {
    override fun invoke(): MutableOneOffLiveData<Any> = MutableOneOffLiveData()
}
