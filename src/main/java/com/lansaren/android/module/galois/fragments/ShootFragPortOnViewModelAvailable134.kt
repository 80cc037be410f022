/*
 * Supplies an action that has no effect when called.
 */
package com.lansaren.android.module.galois.fragments

inline val `onViewModelAvailable$13$4`: () -> Unit
    get() = {}
