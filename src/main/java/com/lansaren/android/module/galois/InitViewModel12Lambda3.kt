/*
 * Callback that closes the shoot activity by finishing it.
 */
package com.lansaren.android.module.galois

internal class InitViewModel12Lambda3(private val activity: GaloisShootActivity) : (() -> Unit) {
    override operator fun invoke() {
        activity.finish()
    }
}
