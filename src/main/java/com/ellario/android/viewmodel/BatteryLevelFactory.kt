/*
 * Supplies a new RsMutableLiveData holder for a nullable integer battery level on each invoke
 * call.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object BatteryLevelFactory : Function0<RsMutableLiveData<Int?>>  {
    override fun invoke(): RsMutableLiveData<Int?> {
        return RsMutableLiveData();
    }

}
