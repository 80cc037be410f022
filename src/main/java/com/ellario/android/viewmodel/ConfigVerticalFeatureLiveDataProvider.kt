/*
 * Hands each caller its own newly created Boolean RsMutableLiveData; repeated calls never return
 * the same instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ConfigVerticalFeatureLiveDataProvider : () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
