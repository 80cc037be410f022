/*
 * Wraps a block so that invoking this object runs it.
 */
package com.lansaren.dimensionplus

class CheckOpenProjectPermission1(private val block: () -> Unit) : () -> Unit {
    override fun invoke() {
        block()
    }
}
