/*
 * Hands back a newly created Boolean RsMutableLiveData on each call, with nothing stored in the
 * object.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object MultiAlignResultActionLiveDataProvider: () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
