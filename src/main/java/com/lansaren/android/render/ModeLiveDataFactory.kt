/*
 * Returns a fresh holder on each call for an optional RenderMode from the model package.
 */
package com.lansaren.android.render

import com.lansaren.android.model.RenderMode
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ModeLiveDataFactory : () -> RsMutableLiveData<RenderMode?> {
  override fun invoke(): RsMutableLiveData<RenderMode?> = RsMutableLiveData()
}
