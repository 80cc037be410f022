/*
 * Creates view models by reflection for a fragment. Each requested class needs a public
 * constructor that takes a ModuleScope and public bindStore and bindCommonViewModel methods. Those
 * two bind calls run before the instance is returned to ViewModelProvider.
 */
package com.lansaren.android.render

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

/**
 * Same steps as RenderFragmentRenderViewModelFactory: construct with the fragment's ModuleScope, bind the
 * activity store, then bind commonViewModel.
 */
internal class RenderFragmentFeatureVModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // If the class has no ModuleScope constructor, getConstructor throws
            // NoSuchMethodException. This factory does not catch it, so it reaches the caller
            // unwrapped.
            val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope()) as ViewModel
            val addMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
            // requireActivity throws if the fragment is not attached, so create must be called
            // while it is attached.
            addMethod.invoke(viewModel, fragment.requireActivity().viewModelStore)
            val bindMethod = modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
            bindMethod.invoke(viewModel, fragment.commonViewModel)
            return viewModel as T
        } catch (ex: InstantiationException) {
            // Only instantiation and access failures are wrapped here. Exceptions thrown inside
            // the constructor or the bind methods come back as InvocationTargetException and pass
            // through unchanged.
            throw RuntimeException("Cannot create an instance of $modelClass", ex)
        } catch (ex: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", ex)
        }
    }
}
