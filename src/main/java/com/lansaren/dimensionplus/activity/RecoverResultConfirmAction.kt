/*
 * No-op callback used for the confirm button of the recovery result dialog.
 */
package com.lansaren.dimensionplus.activity

object RecoverResultConfirmAction : () -> Unit {
    override fun invoke() {
    }
}
