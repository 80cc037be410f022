/*
 * Creates a new holder for a nullable String value each time this object is invoked.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object OnPointCloudHeightChangeLiveDataFactory : () -> RsMutableLiveData<String?> {
  override fun invoke(): RsMutableLiveData<String?> = RsMutableLiveData()
}
