/*
 * Returns a new RsMutableLiveData that may carry a PointCloseupBundle or null, one instance per
 * invoke call.
 */
package com.lansaren.android.render

import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object CloseupShootResultDisplayDataLiveDataFactory :
  () -> RsMutableLiveData<PointCloseupBundle?> {
  override fun invoke(): RsMutableLiveData<PointCloseupBundle?> = RsMutableLiveData()
}
