/*
 * No-argument function object that asks the fragment to open the project serverProjectId, handing
 * it the loading dialog.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.widget.CommonLoadingDialog1

internal class OpenProjectAction(
    private val fragment: WebViewFragment,
    private val serverProjectId: String,
    private val loadingDialog: CommonLoadingDialog1
) : () -> Unit {

    override fun invoke() {
        fragment.openProject(serverProjectId, loadingDialog)
    }
}
