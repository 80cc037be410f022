/*
 * Builds a new RsMutableLiveData holding an optional String each time this singleton is invoked.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object AlignPointLiveDataFactory : () -> RsMutableLiveData<String?> {
  override fun invoke(): RsMutableLiveData<String?> = RsMutableLiveData()
}
