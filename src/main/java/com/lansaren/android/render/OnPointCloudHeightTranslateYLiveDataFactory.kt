/*
 * Returns a new RsMutableLiveData carrying an optional Float on every invoke call.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object OnPointCloudHeightTranslateYLiveDataFactory : () -> RsMutableLiveData<Float?> {
  override fun invoke(): RsMutableLiveData<Float?> = RsMutableLiveData()
}
