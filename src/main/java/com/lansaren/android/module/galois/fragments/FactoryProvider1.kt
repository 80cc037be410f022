/*
 * Supplies a ViewModelProvider.Factory that builds each view model by reflection: it calls a
 * public constructor taking the fragment's ModuleScope, then bindStore and bindCommonViewModel in
 * that order, and returns the instance.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class FactoryProvider1(private val fragment: BaseFragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    // Without a public constructor taking only ModuleScope, getConstructor throws
                    // NoSuchMethodException, which neither catch below handles.
                    val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(fragment.getFragmentModuleScope())

                    // The activity's store is bound, so it is shared by that activity's fragments.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(viewModel, fragment.requireActivity().viewModelStore)

                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(viewModel, fragment.getCommonViewModel())

                    @Suppress("UNCHECKED_CAST")
                    return viewModel as T
                } catch (e: InstantiationException) {
                    // Failures inside the constructor or the bind methods arrive wrapped in
                    // InvocationTargetException and pass both catches.
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }
}
