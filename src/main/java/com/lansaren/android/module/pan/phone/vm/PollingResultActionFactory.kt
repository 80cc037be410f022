/*
 * Supplies a new MutableLiveData for PollingPanoDepthResult on each call, and unlike the download
 * holder its element type is non-nullable.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.algorithm.PollingPanoDepthResult
import kotlin.jvm.functions.Function0

object PollingResultActionFactory : Function0<MutableLiveData<PollingPanoDepthResult>> {
    override fun invoke(): MutableLiveData<PollingPanoDepthResult> = MutableLiveData()
}
