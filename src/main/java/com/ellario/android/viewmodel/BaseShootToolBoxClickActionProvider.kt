package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * 工具栏点击动作。
 */
val BaseShootToolBoxClickActionProvider: () -> MutableLiveData<Pair<Int, Boolean>> =
    {
        MutableLiveData<Pair<Int, Boolean>>()
    }
