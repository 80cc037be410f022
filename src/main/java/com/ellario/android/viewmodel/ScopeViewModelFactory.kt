/*
 * Every view model this factory creates gets the same ModuleScope and the store from one shared
 * Lazy. The store is not resolved when the factory is built.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

/**
 * Creates view models through their ModuleScope constructor and binds them to the lazily provided store.
 **/
class ScopeViewModelFactory constructor(
  private val moduleScope: ModuleScope,
  private val storeLazy: Lazy<ViewModelStore>
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    try {
      // A public constructor with a single ModuleScope parameter is required. Otherwise
      // NoSuchMethodException escapes, because only instantiation and access errors are rewrapped
      // below.
      val newInstance = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
      val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
      // The first create call is what materializes the store. Every later model receives that same
      // instance.
      bindStoreMethod.invoke(newInstance, storeLazy.value)
      return newInstance
    } catch (e: InstantiationException) {
      throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: IllegalAccessException) {
      throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
  }
}
