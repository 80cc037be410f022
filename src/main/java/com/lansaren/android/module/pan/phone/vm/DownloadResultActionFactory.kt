/*
 * Returns a new MutableLiveData for nullable DownloadPanoDepthResult values on each call, and the
 * holder has no value until one is set.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.algorithm.DownloadPanoDepthResult
import kotlin.jvm.functions.Function0

object DownloadResultActionFactory : Function0<MutableLiveData<DownloadPanoDepthResult?>> {
    override fun invoke(): MutableLiveData<DownloadPanoDepthResult?> = MutableLiveData()
}
