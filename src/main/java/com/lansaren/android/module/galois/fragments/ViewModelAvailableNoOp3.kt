/*
 * Callback that does nothing, for callers that require a function.
 */
package com.lansaren.android.module.galois.fragments

object ViewModelAvailableNoOp3 : ()-> Unit{
    override fun invoke() {
        // NoOp
    }
}
