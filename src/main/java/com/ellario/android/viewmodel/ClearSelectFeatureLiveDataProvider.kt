/*
 * Supplies a newly constructed Boolean RsMutableLiveData each time, with no instance kept between
 * calls.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ClearSelectFeatureLiveDataProvider : () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
