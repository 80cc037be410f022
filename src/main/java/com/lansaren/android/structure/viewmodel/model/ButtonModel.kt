/*
 * Holds a button's label, enabled and shown flags, click callback, and optional LiveData for
 * visibility and enabled state.
 */
package com.lansaren.android.structure.viewmodel.model

import androidx.lifecycle.LiveData

class ButtonModel {
    var text: String = ""
    var enabled: Boolean = true
    var showing: Boolean = true
    /// 点击回调
    var onClick: () -> Unit = {}
    var visibleLiveData: LiveData<Boolean>? = null
    var enabledLiveData: LiveData<Boolean>? = null
}
