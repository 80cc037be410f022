/*
 * Each invocation creates a new RsMutableLiveData carrying OscShootSetting values, so two calls
 * never share a holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.OscShootSetting
import com.lansaren.android.structure.livedata.RsMutableLiveData

val OscShootSettingProvider: () -> RsMutableLiveData<OscShootSetting> =
    {
        RsMutableLiveData<OscShootSetting>()
    }
