/*
 * Supplies a ViewModelProvider.Factory bound to one BaseFragment: each invoke returns a fresh
 * factory, whose create builds the requested model reflectively and hands it the host activity's
 * ViewModelStore and the fragment's commonViewModel before returning it.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class ShootParentFragPortSpecialInlinedRsActivityViewModels25(private val fragment:
        BaseFragment) : () -> ViewModelProvider.Factory {
  public override fun invoke(): ViewModelProvider.Factory {
    return object: ViewModelProvider.Factory {
      public override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Builds the model with the fragment's module scope, then binds the activity store and common view model by reflection.
        try {
          // The model class needs a public constructor taking exactly a ModuleScope; if there is
          // none, NoSuchMethodException passes through without being wrapped by the catches below.
          val viewModel: ViewModel =
              modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
          // requireActivity throws IllegalStateException if the fragment has no activity, so
          // create must be called while the fragment is attached.
          modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(viewModel,
              fragment.requireActivity().getViewModelStore())
          modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(viewModel,
              fragment.commonViewModel)
          return viewModel as T
        } catch (e: InstantiationException) {
          throw RuntimeException("Cannot create an instance of " + modelClass, e)
        } catch (e: IllegalAccessException) {
          throw RuntimeException("Cannot create an instance of " + modelClass, e)
        }
      }
    }
  }
}
