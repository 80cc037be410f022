/*
 * Reports the storage tip dialog's close choice to its handler as option 1.
 */
package com.lansaren.android.module.galois.fragments

class DigStorageTipCloseAction(private val digStorageTipDialogClick: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        digStorageTipDialogClick.invoke(1)
    }
}
