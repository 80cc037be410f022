/*
 * A function object whose invoke does nothing and returns Unit.
 */
package com.lansaren.dimensionplus

class CheckOpenProjectPermission2 : () -> Unit {
    override fun invoke() {
    }
}
