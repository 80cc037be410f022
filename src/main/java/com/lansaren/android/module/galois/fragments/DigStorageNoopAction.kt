/*
 * A callback that does nothing, for dialog buttons that need no action.
 */
package com.lansaren.android.module.galois.fragments

object DigStorageNoopAction : () -> Unit {
    override fun invoke() {

    }
}
