/*
 * Each invoke yields its own RsMutableLiveData for nullable String, so two calls never return the
 * same holder.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object BeAlignPointLiveDataFactory : () -> RsMutableLiveData<String?> {
  override fun invoke(): RsMutableLiveData<String?> = RsMutableLiveData()
}
