/*
 * Produces a new RsMutableLiveData typed to CloseupModel each time it is invoked, keeping no
 * instance in the object itself.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.CloseupModel
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ChangeCloseupLinkScanLiveDataFactory : () -> RsMutableLiveData<CloseupModel> {

    override fun invoke(): RsMutableLiveData<CloseupModel> {
        return RsMutableLiveData<CloseupModel>()
    }

}
