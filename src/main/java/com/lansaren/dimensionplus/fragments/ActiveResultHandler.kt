/*
 * Handles an ActiveResourceModel result for the web view, replying to the JS callback on success
 * and toasting any non-empty message.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.runDelayed
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.ActiveResourceModel

internal class ActiveResultHandler(
    private val callback: String?,
    private val fragment: WebViewFragment
) : (ActiveResourceModel) -> Unit {

    override fun invoke(activeResult: ActiveResourceModel) {
        if (activeResult.isSuccess) {
            // Only successes answer the JS callback, if one was given, with errCode 0.
            callback?.let { fragment.callJsCallback(it, "{\n\"errCode\":0}") }
        }
        // The toast check is separate from the success check, so a failure with a message is still
        // shown, and an empty message shows nothing.
        if (activeResult.message.isNotEmpty()) {
            // The toast goes through runDelayed(200) instead of showing at once, after any
            // callback reply has already been sent.
            runDelayed(200) {
                ToastUtil.showShortMessage(activeResult.message)
            }
        }
    }
}
