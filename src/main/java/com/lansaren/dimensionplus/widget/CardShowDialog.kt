/*
 * Shows the personal card layout with no data binding. Its only behaviour is dismissing when the
 * close text is tapped.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class CardShowDialog(context: Context) : RsDialog(context) {

    /**
     * Unlike the other dialogs here, it keeps RsDialog's default gravity and theme.
     */
    override fun getLayoutId(): Int = R.layout.layout_dialog_personal_card_show

    override fun onContentViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })
    }

}
