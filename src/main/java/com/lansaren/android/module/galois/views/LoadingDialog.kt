/*
 * Loading dialog whose content is the galois loading layout, with no further setup once its view
 * is created.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.View
import com.lansaren.android.module.galois.R
import com.lansaren.android.widget.RsDialog

internal class LoadingDialog protected constructor(context: Context) : RsDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_loading
    }

    override fun onContentViewCreated(view: View) {
    }
}
