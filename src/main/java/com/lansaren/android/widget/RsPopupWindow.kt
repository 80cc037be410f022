package com.lansaren.android.widget

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Holds a view cache and a lifecycle registry returned as this LifecycleOwner's lifecycle, and no
 * code here changes the registry's state.
 */
abstract class RsPopupWindow(
    val context: Context
): LifecycleOwner{

    protected val viewCache by lazy {
        mutableMapOf<Int, View>()
    }

    private val lifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry
}
