package com.lansaren.android.module.galois.fragments

/**
 * Negative-button handler for the clear dialog; it clears nothing and only logs.
 */
class ClearDialogCancelAction(
    private val digStorageClearDialogClick: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Reports the dialog click with click index 0
        digStorageClearDialogClick.invoke(0)
    }
}
