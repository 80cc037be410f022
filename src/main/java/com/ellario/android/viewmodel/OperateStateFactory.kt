/*
 * Supplies a new RsMutableLiveData for a nullable OperateState each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.OperateState
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object OperateStateFactory : Function0<RsMutableLiveData<OperateState?>>  {
    override fun invoke(): RsMutableLiveData<OperateState?> = RsMutableLiveData();
}
