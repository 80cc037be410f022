/*
 * Function-typed singleton; invoking it creates a new RsMutableLiveData whose value type is
 * non-null Boolean.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object EdlEdgeEnhancementLiveDataFactory : () -> (RsMutableLiveData<Boolean>) {
  override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
