/*
 * Each invocation returns a new RsMutableLiveData for CommonShootVModel.FinishAction values, never
 * a reused instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val FinishActionProvider: () -> RsMutableLiveData<CommonShootVModel.FinishAction> =
    {
        RsMutableLiveData<CommonShootVModel.FinishAction>()
    }
