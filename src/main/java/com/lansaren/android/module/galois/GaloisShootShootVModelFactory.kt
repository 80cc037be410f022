/*
 * Builds view models for a ViewModelProvider by reflection. Each model gets the activity's module
 * scope in its constructor, and afterwards the activity's ViewModelStore and common view model
 * through its bind methods. All three values come from the one activity this factory holds.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

internal class GaloisShootShootVModelFactory(
    private val activity: BaseActivity,
) : ViewModelProvider.Factory {
    // Builds the view model with the activity's module scope, then binds its store and common view model by reflection.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            val constructorParams: Array<Class<*>> = arrayOf<Class<*>>(ModuleScope::class.java)
            // A public constructor that takes exactly one ModuleScope is required, because
            // getConstructor matches nothing else.
            val viewModel = modelClass.getConstructor(*constructorParams).newInstance(
                activity.getActivityModuleScope()
            )
            val bindStoreParams = arrayOf<Class<*>>(ViewModelStore::class.java)
            // The bind calls come after construction, so the constructor cannot rely on the store
            // or the common view model.
            modelClass.getMethod("bindStore", *bindStoreParams).invoke(viewModel, activity.viewModelStore)
            val bindCommonParams = arrayOf<Class<*>>(CommonViewModel::class.java)
            modelClass.getMethod("bindCommonViewModel", *bindCommonParams)
                .invoke(viewModel, activity.commonViewModel)
            viewModel
        } catch (e: InstantiationException) {
            // An abstract model class lands here and is rethrown unchecked with the class named.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
