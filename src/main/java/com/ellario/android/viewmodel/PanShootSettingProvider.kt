/*
 * Each invocation creates a new RsMutableLiveData carrying PanShootSetting values, so two calls
 * never share a holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.structure.livedata.RsMutableLiveData

val PanShootSettingProvider: () -> RsMutableLiveData<PanShootSetting> =
    {
        RsMutableLiveData<PanShootSetting>()
    }
