/*
 * Each invoke builds a new RsMutableLiveData whose value is a map from Int keys to IntArray
 * values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ChangeSectionActionLiveDataProvider : () -> RsMutableLiveData<Map<Int, IntArray>> {
    override fun invoke(): RsMutableLiveData<Map<Int, IntArray>> = RsMutableLiveData()
}
