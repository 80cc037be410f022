/*
 * Factory lambda that returns a new live-data holder whose values are nullable Ints, on each call.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val phoneCorsSetResultInitializer: () -> RsMutableLiveData<Int?> = {
    RsMutableLiveData<Int?>()
}
