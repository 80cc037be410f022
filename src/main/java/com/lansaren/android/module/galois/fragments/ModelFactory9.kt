/*
 * Builds view models by reflection, constructing each from the fragment's module scope and then
 * binding the activity's view model store and the fragment's common view model.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class ModelFactory9(private val fragment: BaseFragment) : ViewModelProvider.Factory {

    /**
     * Needs a public constructor taking ModuleScope plus public bindStore and bindCommonViewModel
     * methods, since getConstructor and getMethod see only public members.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            (modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getFragmentModuleScope()) as T).also {
                // bind store and common view model
                modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(it, fragment.requireActivity().viewModelStore)
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(it, fragment.commonViewModel)
            }
        } catch (e: InstantiationException) {
            // Only these two errors are wrapped; NoSuchMethodException and
            // InvocationTargetException propagate as thrown.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
