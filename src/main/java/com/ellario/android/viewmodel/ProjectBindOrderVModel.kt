/*
 * Fetches order suggestions for a search key and publishes them to sugResult. clearSugResult
 * resets the value to null.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.OrderSugResult
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class ProjectBindOrderVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    private val _sugResult by lazy { RsMutableLiveData<OrderSugResult>() }
    val sugResult: RsLiveData<OrderSugResult> by lazy { _sugResult }

    fun clearSugResult() {
        _sugResult.postValue(null)
    }

    fun fetchOrderSug(key: String) {
        // A blank key returns early and leaves the last published result in place.
        if (key.isBlank()) return
        val result = CaptureGlobal.getOrderSug(key = key)
        if (result == null) {
            // A failed lookup publishes an empty OrderSugResult instead of null. This keeps it
            // distinct from the null that clearSugResult posts.
            _sugResult.setValue(OrderSugResult(null, null))
        } else {
            _sugResult.setValue(result)
        }
    }
}
