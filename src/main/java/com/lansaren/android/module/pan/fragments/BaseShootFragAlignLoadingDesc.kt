package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.R
import com.lansaren.android.widget.CommonLoadingDialog

internal class BaseShootFragAlignLoadingDesc(
    private val loadingDialog10M: CommonLoadingDialog,
    private val frag: BaseShootFrag
) : () -> Unit {
    /**
     * Same text as BaseShootFragDepthLoadingDesc, but shown before an alignment request.
     */
    override fun invoke() {
        loadingDialog10M.setDesc(frag.getString(R.string.rs_text_data_loading)).show2()
    }
}
