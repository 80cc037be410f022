/*
 * Wraps an ActiveResourceModel as a no-argument function that shows its message as a short toast
 * when invoked.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ActiveResourceModel

internal class ActiveMessageToast(
    private val activeResult: ActiveResourceModel
) : () -> Unit {

    override fun invoke() {
        ToastUtil.showShortMessage(activeResult.message)
    }
}
