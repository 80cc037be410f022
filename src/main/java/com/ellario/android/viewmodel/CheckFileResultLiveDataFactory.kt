/*
 * Returns a new RsMutableLiveData for CheckFileResult values on every invocation, so each holder
 * gets its own instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.CheckFileResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object CheckFileResultLiveDataFactory : () -> RsMutableLiveData<CheckFileResult> {

    override fun invoke(): RsMutableLiveData<CheckFileResult> {
        return RsMutableLiveData()
    }

}
