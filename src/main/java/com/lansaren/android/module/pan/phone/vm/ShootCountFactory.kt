/*
 * Creates a fresh MutableLiveData holding a Pair of two Ints, unset, whenever invoked.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function0

object ShootCountFactory : Function0<MutableLiveData<Pair<Int, Int>>> {
    override fun invoke(): MutableLiveData<Pair<Int, Int>> = MutableLiveData()
}
