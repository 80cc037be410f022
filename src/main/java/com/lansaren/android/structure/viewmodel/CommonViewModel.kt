/*
 * Holds one Boolean flag, written through mutableFlag and exposed read-only as flag.
 */
package com.lansaren.android.structure.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CommonViewModel: ViewModel() {

    val mutableFlag  = MutableLiveData<Boolean>()

    val flag  : LiveData<Boolean> = mutableFlag


}
