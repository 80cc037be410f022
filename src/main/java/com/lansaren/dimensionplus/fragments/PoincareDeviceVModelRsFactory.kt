/*
 * Creates view models by reflection: it passes the fragment's module scope to a public constructor
 * taking a ModuleScope, then calls bindStore with the activity's ViewModelStore and
 * bindCommonViewModel with the fragment's commonViewModel. Construction must finish before either
 * bind call, since both act on the new instance.
 */
package com.lansaren.dimensionplus.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class PoincareDeviceVModelRsFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            return viewModel
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
