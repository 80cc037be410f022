/*
 * Stateless factory object; every invoke returns a separate holder whose value type is nullable
 * Int.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object AlignResultActionLiveDataFactory : () -> RsMutableLiveData<Int?> {
  override fun invoke(): RsMutableLiveData<Int?> = RsMutableLiveData()
}
