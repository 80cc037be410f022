/*
 * Creates a new RsMutableLiveData for CloseupShootResult values every time it is invoked, holding
 * no reference to earlier ones.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.CloseupShootResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object CloseupShootFinishLiveDataFactory : () -> RsMutableLiveData<CloseupShootResult> {

    override fun invoke(): RsMutableLiveData<CloseupShootResult> {
        return RsMutableLiveData()
    }

}
