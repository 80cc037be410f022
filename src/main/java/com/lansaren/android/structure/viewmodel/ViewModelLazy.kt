package com.lansaren.android.structure.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import kotlin.reflect.KClass

/**
 * A lazy holder of ViewModel instances.
 *
 * To support applications when [ViewModel] instances are created with custom factories,
 * you need to provide a [factoryProducer] which will return a [ViewModelProvider.Factory]
 * that will create new ViewModels of [viewModelClass] type.
 */
class ViewModelLazy<VM : ViewModel> (
    internal val viewModelClass: KClass<VM>,
    internal val storeProducer: () -> ViewModelStore,
    internal val factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {

    /**
     * The first resolved instance is kept, and neither producer is called again after that.
     */
    private var cached: VM? = null

    override val value : VM
        get() {
            var viewModel = cached
            if (viewModel == null) {
                // The producers run only on the first read, so a store bound later, such as
                // through storeByLazy, works if it is set before first access.
                val factory = factoryProducer()
                val store = storeProducer()
                viewModel = ViewModelProvider(
                    store,
                    factory
                ).get(
                    viewModelClass.java
                )
                cached = viewModel
            }
            return viewModel
        }

    /**
     * Becomes true only after value has been read once.
     */
    override fun isInitialized(): Boolean = cached != null
}
