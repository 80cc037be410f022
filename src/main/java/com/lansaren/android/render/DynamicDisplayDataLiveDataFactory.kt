/*
 * Returns a fresh RsMutableLiveData for a nullable List of DynmicPointCloudObject and allocates a
 * new instance on every call.
 */
package com.lansaren.android.render

import com.lansaren.android.render.objects.DynmicPointCloudObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DynamicDisplayDataLiveDataFactory : () -> RsMutableLiveData<List<DynmicPointCloudObject>?> {
  override fun invoke(): RsMutableLiveData<List<DynmicPointCloudObject>?> = RsMutableLiveData()
}
