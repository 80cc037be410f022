/*
 * Each invocation returns a new MutableLiveData of Int that starts with no value.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData

val AlignFailedDialogActionProvider: () -> MutableLiveData<Int> =
    {
        MutableLiveData<Int>()
    }
