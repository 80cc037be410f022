/*
 * Each call returns its own RsMutableLiveData of non-null Boolean, and the object keeps no fields.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object FeatureEnableLiveDataFactory : () -> (RsMutableLiveData<Boolean>) {
  override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
