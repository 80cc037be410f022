/*
 * Builds view models by reflection. It looks up a public constructor that takes a ModuleScope,
 * creates the instance, and then calls that instance's public bindStore method with the store from
 * the lazy. The store lazy is first resolved on a create call, not when the factory is built.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import java.lang.reflect.Constructor
import kotlin.Lazy

class RsViewModelsFactory(
    private val moduleScope: ModuleScope,
    private val viewModelStoreLazy: Lazy<ViewModelStore>
) : ViewModelProvider.Factory {

     override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val constructor: Constructor<T> =
                modelClass.getConstructor(
                    ModuleScope::class.java
                )
            return constructor.newInstance(moduleScope).also {
                // Every class created here must declare a public bindStore(ViewModelStore) method,
                // because getMethod finds only public members.
                modelClass.getMethod(
                    "bindStore", ViewModelStore::class.java
                ).invoke(it, viewModelStoreLazy.value)
            }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
