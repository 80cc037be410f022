/*
 * Builds each ViewModel by reflection. A public ModuleScope constructor receives the activity's
 * module scope, then bindStore and bindCommonViewModel are invoked with the activity's view model
 * store and common view model.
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

internal class RsViewModelsFactory(private val activity: BaseActivity) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            // Requires a public constructor taking exactly one ModuleScope; otherwise
            // getConstructor throws NoSuchMethodException.
            val constructor: Constructor<T> = modelClass.getConstructor(ModuleScope::class.java)
            val invoke = constructor.newInstance(activity.getActivityModuleScope())
            (modelClass.getMethod("bindStore", ViewModelStore::class.java)).invoke(invoke, activity.viewModelStore)
            // Binding happens after construction, so a model's constructor cannot yet use the
            // store or the common view model.
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(invoke, activity.commonViewModel)
            invoke
        } catch (e: InstantiationException) {
            // Reflection failures are rethrown as unchecked exceptions that name the class.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
