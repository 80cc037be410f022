/*
 * Each invoke creates a new RsMutableLiveData whose value type is a nullable CloseUpObject, so
 * null is an allowed value.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.render.objects.CloseUpObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

object DeviceCloseupDisplayDataProvider: () -> RsMutableLiveData<CloseUpObject?> {
    override fun invoke(): RsMutableLiveData<CloseUpObject?> = RsMutableLiveData()
}
