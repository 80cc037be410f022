/*
 * Creates a new MutableOneOffLiveData holding Any per call, so each caller gets its own instance.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.livedata.MutableOneOffLiveData
import kotlin.jvm.functions.Function0

object RollbackActionFactory : Function0<MutableOneOffLiveData<Any>> {
    override fun invoke(): MutableOneOffLiveData<Any> = MutableOneOffLiveData()
}
