/*
 * Every call creates a separate RsMutableLiveData for a List of DynamicLineObject; the provider
 * caches nothing, so the caller owns what it gets.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.render.objects.DynamicLineObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DynamicLineDisplayDataProvider: () -> RsMutableLiveData<List<DynamicLineObject>> {
    override fun invoke(): RsMutableLiveData<List<DynamicLineObject>> = RsMutableLiveData()
}
