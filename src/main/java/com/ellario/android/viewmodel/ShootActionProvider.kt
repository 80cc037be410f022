/*
 * Each invocation returns a new RsMutableLiveData for CommonShootVModel.ShootAction values, never
 * a reused instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val ShootActionProvider: () -> RsMutableLiveData<CommonShootVModel.ShootAction> =
    {
        RsMutableLiveData<CommonShootVModel.ShootAction>()
    }
