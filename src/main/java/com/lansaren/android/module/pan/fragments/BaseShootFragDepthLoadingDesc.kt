/*
 * Sets the loading dialog's text to the data-loading string and shows it;
 * BaseShootFragDlmCheckTask posts it before running local depth estimation.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.R
import com.lansaren.android.widget.CommonLoadingDialog

internal class BaseShootFragDepthLoadingDesc(
    private val loadingDialog10M: CommonLoadingDialog,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        loadingDialog10M.setDesc(frag.getString(R.string.rs_text_data_loading)).show2()
    }
}
