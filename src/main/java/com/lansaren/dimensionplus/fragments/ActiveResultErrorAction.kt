/*
 * Shows the message of an ActiveResourceModel result as a short message through ToastUtil when
 * invoked.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ActiveResourceModel

internal class ActiveResultErrorAction(
    private val result: ActiveResourceModel
) : () -> Unit {
    override fun invoke() {
        ToastUtil.showShortMessage(result.message)
    }
}
