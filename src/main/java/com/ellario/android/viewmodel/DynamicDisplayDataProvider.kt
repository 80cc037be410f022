/*
 * Returns a newly built RsMutableLiveData holding a List of DynmicPointCloudObject each time it is
 * invoked; sharing requires keeping the returned instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.render.objects.DynmicPointCloudObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DynamicDisplayDataProvider: () -> RsMutableLiveData<List<DynmicPointCloudObject>> {
    override fun invoke(): RsMutableLiveData<List<DynmicPointCloudObject>> = RsMutableLiveData()
}
