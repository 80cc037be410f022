/*
 * Reports the storage tip dialog's go-to-storage choice to its handler as option 2.
 */
package com.lansaren.android.module.galois.fragments

class DigStorageTipGotoStorageAction(private val digStorageTipDialogClick: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        digStorageTipDialogClick.invoke(2)
    }
}
