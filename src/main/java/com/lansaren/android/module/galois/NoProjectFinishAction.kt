/*
 * Finishes the shoot activity when invoked and holds no other state.
 */
package com.lansaren.android.module.galois

internal class NoProjectFinishAction(private val activity: GaloisShootActivity) : (() -> Unit) {
    override operator fun invoke() {
        activity.finish()
    }
}
