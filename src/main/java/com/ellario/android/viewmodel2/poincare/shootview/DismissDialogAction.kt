/*
 * Hides a dialog by setting its LiveData flag to false; call it on the main thread.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.MutableLiveData

class DismissDialogAction(
    private val dialogIsShow: MutableLiveData<Boolean>
) : () -> Unit {
    override fun invoke() {
        dialogIsShow.value = false
    }
}
