/*
 * A parameterless callback that does nothing, for actions that need no response.
 */
package com.lansaren.android.module.galois.fragments

object NoopAction : () -> Unit {
    override fun invoke() {}
}
