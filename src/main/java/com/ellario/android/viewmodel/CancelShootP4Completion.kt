/*
 * Completion action that does nothing when invoked, for use where a Function0 callback is
 * required.
 */
package com.ellario.android.viewmodel

internal object CancelShootP4Completion : Function0<Unit>  {
    override operator fun invoke() {
    }

}
