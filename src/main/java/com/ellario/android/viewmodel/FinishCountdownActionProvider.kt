/*
 * Same element type as CountdownActionProvider, but each invocation here yields its own separate
 * holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val FinishCountdownActionProvider: () -> RsMutableLiveData<CommonShootVModel.CountdownAction> =
    {
        RsMutableLiveData<CommonShootVModel.CountdownAction>()
    }
