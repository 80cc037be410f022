/*
 * Base view model that joins its module scope's lifecycle at construction and receives a
 * ViewModelStore later through bindStore. bindStore fires onViewModelAvailable at most once.
 * Observers added with the observe extension are kept in a list and removed from their LiveData in
 * both onDestroy and onCleared. Whichever of the two runs first detaches them, and the second
 * finds the list empty.
 */
package com.lansaren.android.structure.viewmodel

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ILifecycle
import com.lansaren.android.module.ModuleScope

/**
 * @param moduleScope 模块作用域，用于绑定生命周期
 */
@Keep
open class RsViewModel(val moduleScope: ModuleScope) : ViewModel(), ILifecycle {

    init {
        moduleScope.addLifecycle(this)
    }

    lateinit var store: ViewModelStore

    @Volatile
    var isDestroyed: Boolean = false
        private set

    var commonViewModel: CommonViewModel? = null

    private var isOnViewModelAvailableCalled: Boolean = false
    fun bindCommonViewModel(commonViewModel: CommonViewModel?) {
        this.commonViewModel = commonViewModel
    }

    fun bindStore(store: ViewModelStore) {
        this.store = store
        callOnceOnViewModelAvailable()
    }

    /**
     * The flag is set before the hook runs, so neither a repeated bindStore nor a call from inside
     * the hook runs it again.
     */
    fun callOnceOnViewModelAvailable() {
        if (isOnViewModelAvailableCalled) return
        isOnViewModelAvailableCalled = true
        onViewModelAvailable()
    }


    /**
     * 每次取值都读取当前的 [store]
     */
    fun storeByLazy() : Lazy<ViewModelStore>{
       // Reads store on every access, so a rebound store is seen. Reading value before bindStore
       // throws, while isInitialized reports whether store is set.
       return object : Lazy<ViewModelStore> {
            override val value: ViewModelStore
                get() = store

            override fun isInitialized(): Boolean = this@RsViewModel::store.isInitialized
        }
    }

    open fun onViewModelAvailable() {
        isOnViewModelAvailableCalled = true
    }

    override fun onResume() {

    }

    override fun onCreate() {
    }

    override fun onPause() {

    }

    override fun onDestroy() {
        isDestroyed = true
        removeForeverObservers()
    }

    /**
     * Observers added through [observe]; they live as long as this view model.
     */
    private val foreverObservers = mutableListOf<Pair<LiveData<*>, Observer<*>>>()

    /**
     * Observes forever on behalf of this view model; removed in onCleared or onDestroy.
     */
    fun <T> LiveData<T>.observe(observer: (T) -> Unit) {
        // Wrapping creates one Observer per call, and that exact instance is kept so it can be
        // removed later. observeForever must run on the main thread.
        val liveDataObserver = Observer<T> { observer(it) }
        foreverObservers.add(this to liveDataObserver)
        observeForever(liveDataObserver)
    }

    @Suppress("UNCHECKED_CAST")
    private fun removeForeverObservers() {
        // The pairs are star-projected, so the unchecked casts are needed to call removeObserver.
        foreverObservers.forEach { (liveData, observer) ->
            (liveData as LiveData<Any?>).removeObserver(observer as Observer<Any?>)
        }
        foreverObservers.clear()
    }

    override fun onCleared() {
        super.onCleared()
        removeForeverObservers()
    }
}
