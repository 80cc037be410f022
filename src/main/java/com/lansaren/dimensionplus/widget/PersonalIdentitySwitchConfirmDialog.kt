/*
 * A bottom dialog that asks the user to confirm an identity switch and, on confirm, hands
 * confirmedIdentity to AccountVModel.instance.applyIdentity. Callers set identity and
 * confirmedIdentity, then call show. onContentViewCreated reads both fields. A companion flag
 * shared by every instance makes show return early while a dialog is already up, and onDestroyed
 * clears that flag.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.calroto.android.commonutils.SafeClickListener

class PersonalIdentitySwitchConfirmDialog(context: Context) : RsDialog(context) {

    companion object {
        // Shared by all instances so that only one confirm dialog is shown at a time
        var isShowing = false
    }

    /**
     * Only its text is used, to fill the prompt. A null identity or null text shows "--".
     */
    var identity: IdentityModel? = null
    /**
     * Passed unchanged to applyIdentity, even when it is null.
     */
    var confirmedIdentity: IdentityModel? = null

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getLayoutId(): Int = R.layout.layout_dialog_persional_identity_switch_confirm

    override fun show() {
        // This checks the flag shared by all instances, so a second instance's show does nothing.
        if (Companion.isShowing) {
            return
        }
        super.show()
        // The flag is set only after super.show returns.
        Companion.isShowing = true
    }

    override fun onContentViewCreated(view: View) {
        DigHelper.instance.reportConfirmIdentitySwitchExpose()
        val textView: TextView = view.findViewById(R.id.tv_content)
        var name = "--"
        identity?.text?.let {
            name = it
        }
        val content = context.getString(R.string.rs_text_persional_identity_switch_tip)
        // The tip string's placeholder is filled with name, for example "--" when there is no
        // identity text.
        textView.text = String.format(content, name)

        val closeBtn: ImageView = view.findViewById(R.id.iv_close)
        closeBtn.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })

        val toggleBtn = view.findViewById<TextView>(R.id.btn_confirm)
        toggleBtn.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The switch is reported before it is applied, and the dialog is dismissed last.
                DigHelper.instance.reportConfirmSwitch()
                AccountVModel.instance.applyIdentity(confirmedIdentity)
                dismiss()
            }
        })
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // Until this runs, show returns early on every instance.
        Companion.isShowing = false
    }
}
