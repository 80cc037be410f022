/*
 * Creates a new holder on each call whose type argument is non-null String, so its declared value
 * type excludes null.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object CaptureSurfaceLiveDataFactory : () -> RsMutableLiveData<String> {
  override fun invoke(): RsMutableLiveData<String> = RsMutableLiveData()
}
