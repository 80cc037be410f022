/*
 * Shows a bottom-anchored dialog about a project's active space, with a close icon and a button
 * for getting more space. The membership help URL is read once when the dialog is constructed. The
 * button passes that URL to a callback the caller registers through setOnOpenVipAction. Both
 * clicks first report a drawer-click event along with the project model.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper
import com.calroto.android.commonutils.SafeClickListener

class ActiveSpaceInfoDialog(context: Context, val data: ProjectModel) : RsDialog(context) {

    override fun getThemeStyle(): Int = R.style.ProjectFuncDialogStyle

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getLayoutId(): Int = R.layout.layout_dialog_active_space_info

    /**
     * Read in the property initializer, so this dialog never sees a value changed in CaptureGlobal
     * after construction.
     */
    private val membershipHelpUrl: String? =
        CaptureGlobal.instance.getStringValue("activespace_membership_help")

    /**
     * Stays null unless setOnOpenVipAction is called, in which case the button click only reports
     * the event.
     */
    private var onOpenVipAction: ((url: String?) -> Unit)? = null
    /**
     * Returns this dialog so registration can be chained before showing it.
     */
    fun setOnOpenVipAction(block: ((url: String?) -> Unit)): ActiveSpaceInfoDialog {
        onOpenVipAction = block
        return this
    }

    override fun onContentViewCreated(contentView: View) {
        val closeView = contentView.findViewById<ImageView>(R.id.iv_close)
        closeView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                DigHelper.getInstance().reportDrawerClick("关闭介绍", data)
                dismiss2()
            }
        })

        val helpBtn = contentView.findViewById<ConstraintLayout>(R.id.btn_open_vip)
        helpBtn.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                DigHelper.getInstance().reportDrawerClick("获得更多活跃空间", data)
                // The button is visible only when this URL is non-empty, per the visibility check
                // below.
                onOpenVipAction?.invoke(membershipHelpUrl)
            }
        })
        // Hide the open-VIP button when no membership help URL is configured
        contentView.findViewById<ConstraintLayout?>(R.id.btn_open_vip)?.let {
            it.visibility = if (membershipHelpUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
