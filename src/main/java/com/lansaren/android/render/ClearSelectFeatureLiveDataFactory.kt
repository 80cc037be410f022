/*
 * Creates a new holder whose Boolean type argument is non-null, unlike the nullable Boolean
 * factories alongside it.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ClearSelectFeatureLiveDataFactory : () -> RsMutableLiveData<Boolean> {
  override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
