/*
 * Creates a separate RsMutableLiveData on each call for an optional CloseUpObject from the render
 * objects package.
 */
package com.lansaren.android.render

import com.lansaren.android.render.objects.CloseUpObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DeviceCloseupDisplayDataLiveDataFactory : () -> RsMutableLiveData<CloseUpObject?> {
  override fun invoke(): RsMutableLiveData<CloseUpObject?> = RsMutableLiveData()
}
