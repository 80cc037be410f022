/*
 * Reflective ViewModelProvider.Factory tied to one BaseFragment. Every model class it serves must
 * declare a public constructor taking only ModuleScope, plus public bindStore(ViewModelStore) and
 * bindCommonViewModel(CommonViewModel) methods. Without them, getConstructor or getMethod throws
 * NoSuchMethodException, which the catch blocks below do not wrap.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class ViewModelFactory15(private val fragment: BaseFragment) : ViewModelProvider.Factory {
	// Builds the model through its ModuleScope constructor, then binds the activity's store and the common view model.
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		try {
			val viewModel =
				modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
			// The store is the activity's, not the fragment's, so requireActivity throws
			// IllegalStateException if the fragment is detached when the model is created.
			modelClass.getMethod("bindStore", ViewModelStore::class.java)
				.invoke(viewModel, fragment.requireActivity().viewModelStore)
			modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
				.invoke(viewModel, fragment.commonViewModel)
			return viewModel as T

		} catch (e: InstantiationException) {
			throw RuntimeException("Cannot create an instance of $modelClass", e)
		} catch (e: IllegalAccessException) {
			throw RuntimeException("Cannot create an instance of $modelClass", e)
		}
	}
}
