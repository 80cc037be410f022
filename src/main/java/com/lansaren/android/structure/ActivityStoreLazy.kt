/*
 * Adapts a Lazy view model store into a function that resolves the lazy value on each call.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModelStore

class ActivityStoreLazy(
    private val viewModelStoreLazy: Lazy<ViewModelStore>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return viewModelStoreLazy.value
    }
}
