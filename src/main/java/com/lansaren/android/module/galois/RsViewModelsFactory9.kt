/*
 * Creates view models for a BaseActivity by reflection. Each requested class must have a public
 * constructor taking a ModuleScope, plus public bindStore(ViewModelStore) and
 * bindCommonViewModel(CommonViewModel) methods.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import java.lang.reflect.Constructor

internal class RsViewModelsFactory9(private val activity: BaseActivity) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The view model is built with the activity's ModuleScope and bound to its stores by reflection
            val constructor: Constructor<T> = modelClass.getConstructor(ModuleScope::class.java)
            // The scope comes from the activity, so every view model made by this factory shares
            // that activity's ModuleScope.
            val scope = activity.getActivityModuleScope()
            val viewModel = constructor.newInstance(scope)
            // The store is bound before the common view model. A missing method raises
            // NoSuchMethodException, and a throwing method raises InvocationTargetException;
            // neither is caught here, so both reach the caller unwrapped.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(viewModel, activity.viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(viewModel, activity.commonViewModel)
            return viewModel
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
