/*
 * Supplies a new RsMutableLiveData for a nullable string on every invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object DeviceKeyFactory : Function0<RsMutableLiveData<String?>>  {
    override fun invoke(): RsMutableLiveData<String?> = RsMutableLiveData();
}
