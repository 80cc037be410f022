/*
 * Supplies the empty click handler used while a connection is in progress.
 */
package com.lansaren.android.module.galois.fragments

inline val connectingButtonNoopClick: () -> Unit
    get() = {}
