/*
 * Callback that finishes the shoot activity when invoked.
 */
package com.lansaren.android.module.galois

internal class InitViewModel12Lambda2(private val activity: GaloisShootActivity) : (() -> Unit) {
    override operator fun invoke() {
        activity.finish()
    }
}
