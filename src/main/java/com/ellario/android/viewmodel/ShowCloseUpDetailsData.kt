/*
 * Each call builds a new live data of a Boolean and String pair.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object ShowCloseUpDetailsData :
    () -> RsMutableLiveData<Pair<Boolean, String>> by { RsMutableLiveData() }
