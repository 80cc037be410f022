/*
 * A shared no-op callback: invoking it does nothing at all.
 */
package com.lansaren.dimensionplus.activity

object EmptyRecoverAction : () -> Unit {
    override fun invoke() {
    }
}
