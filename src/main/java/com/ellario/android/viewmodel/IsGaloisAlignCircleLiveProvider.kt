/*
 * Each invoke builds a new Boolean RsMutableLiveData, so every caller gets its own holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object IsGaloisAlignCircleLiveProvider : () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> {
        return RsMutableLiveData()
    }
}
