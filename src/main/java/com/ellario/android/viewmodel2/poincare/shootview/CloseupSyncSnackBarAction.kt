/*
 * Click action that shows the closeup-sync snack bar for the stored count.
 */
package com.ellario.android.viewmodel2.poincare.shootview

class CloseupSyncSnackBarAction(private val shootViewModel: ShootViewModel, private val count: Int) :
    () -> Unit {
    override fun invoke() {
        shootViewModel.invokeShowHandleCloseupSyncSnackBar(count)
    }
}
