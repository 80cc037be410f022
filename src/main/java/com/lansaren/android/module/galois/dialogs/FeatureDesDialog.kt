/*
 * Dialog built from a fixed layout resource; it does nothing extra when its content view is
 * created.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.view.View
import com.lansaren.android.module.galois.R
import com.lansaren.android.widget.RsDialog

class FeatureDesDialog(context: Context) : RsDialog(context) {

    override fun onContentViewCreated(view: View) {
    }

    override fun getLayoutId() = R.layout.galois_layout_character_tools_title_detail_port

}
