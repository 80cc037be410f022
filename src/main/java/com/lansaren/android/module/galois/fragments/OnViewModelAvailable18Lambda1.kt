/*
 * No-argument callback whose invoke does nothing at all.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable18Lambda1 : () -> Unit {
    override fun invoke() {
    }

}
