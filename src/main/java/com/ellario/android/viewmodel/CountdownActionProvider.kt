/*
 * Each invocation returns a new RsMutableLiveData for CommonShootVModel.CountdownAction values,
 * never a reused instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val CountdownActionProvider: () -> RsMutableLiveData<CommonShootVModel.CountdownAction> =
    {
        RsMutableLiveData<CommonShootVModel.CountdownAction>()
    }
