/*
 * Implements ViewModelProvider.Factory by reflection: the target class needs a public constructor
 * with one ModuleScope parameter and a public bindStore(ViewModelStore) method, and each new model
 * is bound to the lazily held store before it is returned.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class GaloisVMGroupShootSettingFactory(moduleScope: ModuleScope,
        viewModelStoreLazy: Lazy<ViewModelStore>) : ViewModelProvider.Factory {

    private val moduleScope: ModuleScope = moduleScope

    private val `viewModelStoreLazy`: Lazy<ViewModelStore> = viewModelStoreLazy

    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        try {
            val model =
                    modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
            // The lazy is resolved here, so no store exists before the first model is made.
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(model, viewModelStoreLazy.value)
            return model
        } catch(e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of " + modelClass, e)
        } catch(e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of " + modelClass, e)
        }
    }

}
