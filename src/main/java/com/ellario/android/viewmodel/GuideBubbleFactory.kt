/*
 * Supplies a new RsMutableLiveData for a nullable Boolean on every invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object GuideBubbleFactory : Function0<RsMutableLiveData<Boolean?>>  {
    override fun invoke(): RsMutableLiveData<Boolean?> = RsMutableLiveData();
}
