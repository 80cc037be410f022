/*
 * Each invoke constructs a new RsMutableLiveData for a List of PointCloudObject; separate calls
 * give separate instances, not one shared holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DisplayDataProvider: () -> RsMutableLiveData<List<PointCloudObject>> {
    override fun invoke(): RsMutableLiveData<List<PointCloudObject>> = RsMutableLiveData()
}
