/*
 * Builds a new holder on each call whose value is either null or a list of DynamicLineObject.
 */
package com.lansaren.android.render

import com.lansaren.android.render.objects.DynamicLineObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DynamicLineDisplayDataLiveDataFactory : () -> RsMutableLiveData<List<DynamicLineObject>?> {
  override fun invoke(): RsMutableLiveData<List<DynamicLineObject>?> = RsMutableLiveData()
}
