/*
 * Each invocation creates a new RsMutableLiveData carrying PhoneShootSetting values, so two calls
 * never share a holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.structure.livedata.RsMutableLiveData

val PhoneShootSettingProvider: () -> RsMutableLiveData<PhoneShootSetting> =
    {
        RsMutableLiveData<PhoneShootSetting>()
    }
