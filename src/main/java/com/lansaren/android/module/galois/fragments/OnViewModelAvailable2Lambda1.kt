/*
 * A single shared callback that takes a Context, ignores it and does nothing.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context

internal object OnViewModelAvailable2Lambda1 : (Context) -> Unit {
    override fun invoke(it: Context) {
    }
}
