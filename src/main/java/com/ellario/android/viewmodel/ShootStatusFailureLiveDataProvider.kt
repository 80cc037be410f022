/*
 * Supplies a newly constructed RsMutableLiveData for ShootStatusFailureData each time it is
 * invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ShootStatusFailureLiveDataProvider : Function0<RsMutableLiveData<ShootStatusFailureData>> {
    override fun invoke(): RsMutableLiveData<ShootStatusFailureData> {
        return RsMutableLiveData()
    }
}
