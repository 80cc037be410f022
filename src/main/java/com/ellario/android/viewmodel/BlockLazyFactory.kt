/*
 * Returns a new, distinct Any instance on every call, carrying no state of its own.
 */
package com.ellario.android.viewmodel

object BlockLazyFactory : () -> Any {
    override fun invoke(): Any {
        return Any()
    }
}
