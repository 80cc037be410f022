package com.lansaren.android.module.galois.fragments

/**
 * Always forwards the fixed option 2 to the tip handler.
 */
class DigStorageTipOption2(private val digStorageTipDialogClick: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        digStorageTipDialogClick.invoke(2)
    }
}
