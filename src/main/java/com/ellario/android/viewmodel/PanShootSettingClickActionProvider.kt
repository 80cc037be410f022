package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * PanShootSetting 的点击动作。
 */
val PanShootSettingClickActionProvider: () -> MutableLiveData<Map<String, Int>> =
    {
        MutableLiveData<Map<String, Int>>()
    }
