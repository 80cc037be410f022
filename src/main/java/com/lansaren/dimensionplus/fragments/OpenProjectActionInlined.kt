/*
 * No-argument function object that opens project serverProjectId through the fragment with the
 * loading dialog; its constructor values are public.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.widget.CommonLoadingDialog1

internal class OpenProjectActionInlined(
    val fragment: WebViewFragment,
    val serverProjectId: String,
    val loadingDialog: CommonLoadingDialog1
) : () -> Unit {

    override fun invoke() {
        fragment.openProject(serverProjectId, loadingDialog)
    }
}
