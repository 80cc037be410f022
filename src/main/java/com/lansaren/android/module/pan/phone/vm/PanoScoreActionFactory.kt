/*
 * Each invoke builds a separate MutableLiveData for PanoScoreAction values, and observers see
 * nothing until a value is set.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.device.PanoScoreAction
import kotlin.jvm.functions.Function0

object PanoScoreActionFactory : Function0<MutableLiveData<PanoScoreAction>> {
    override fun invoke(): MutableLiveData<PanoScoreAction> = MutableLiveData()
}
