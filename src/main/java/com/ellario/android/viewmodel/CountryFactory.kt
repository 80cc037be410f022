/*
 * Supplies a new RsMutableLiveData for a nullable string value on each invocation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object CountryFactory : Function0<RsMutableLiveData<String?>>  {
    override fun invoke(): RsMutableLiveData<String?> = RsMutableLiveData();
}
