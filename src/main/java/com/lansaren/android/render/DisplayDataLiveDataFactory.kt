/*
 * Each invoke produces a new holder whose value is an optional list of PointCloudObject items,
 * which may be empty.
 */
package com.lansaren.android.render

import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DisplayDataLiveDataFactory :
  () -> RsMutableLiveData<List<PointCloudObject>?> {
  override fun invoke(): RsMutableLiveData<List<PointCloudObject>?> = RsMutableLiveData()
}
