/*
 * Each invocation returns a new MutableLiveData of Pair<Int, Int>, initially holding no value.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData

val PhoneShootScanModeClickActionProvider: () -> MutableLiveData<Pair<Int, Int>> =
    {
        MutableLiveData<Pair<Int, Int>>()
    }
