package com.lansaren.android.module.galois.fragments

/**
 * Click handler for the connecting progress button. It does nothing.
 */
inline val `onViewModelAvailable$14$2$2$1$1`: () -> Unit
    get() = {}
