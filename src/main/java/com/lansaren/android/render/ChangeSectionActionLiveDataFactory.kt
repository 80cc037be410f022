/*
 * Each invoke makes a new holder for an optional map from Int keys to IntArray values.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ChangeSectionActionLiveDataFactory : () -> RsMutableLiveData<Map<Int, IntArray>?> {
  override fun invoke(): RsMutableLiveData<Map<Int, IntArray>?> = RsMutableLiveData()
}
