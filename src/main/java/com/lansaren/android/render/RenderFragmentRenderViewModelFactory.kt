/*
 * Builds view models by reflection. It passes the fragment's ModuleScope to the constructor, then
 * calls bindStore with the activity's ViewModelStore and bindCommonViewModel with the fragment's
 * commonViewModel, in that order.
 */
package com.lansaren.android.render

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

internal class RenderFragmentRenderViewModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The requested class must declare a public constructor that takes only a ModuleScope.
            // Otherwise NoSuchMethodException propagates uncaught.
            val obj: ViewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
            // Binding uses the activity's store, not the fragment's, so requireActivity throws
            // here if the fragment is detached.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(obj, fragment.requireActivity().getViewModelStore())
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(obj, fragment.commonViewModel)
            // This cast is unchecked, but it holds because modelClass itself produced the
            // instance.
            return obj as T
        } catch (e: InstantiationException) {
            // Failures inside the invoked constructor or methods arrive as
            // InvocationTargetException and are not wrapped here.
            throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
