/*
 * Shows a bottom dialog for one activity, filling the title, description, image and button text
 * from the given ActivityBindModel. Tapping outside does not close it. The close icon only
 * dismisses. The action button opens the redirect URL in WebViewActivity, dismisses, then reports
 * the click.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.model.ActivityBindModel
import com.lansaren.dimensionplus.utils.DigHelper

class ActivityDialog(context: Context, val data: ActivityBindModel) :
    RsDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_activity
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getThemeStyle(): Int {
        return R.style.ProjectFuncDialogStyle
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<ImageView>(R.id.icClose).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }

        })

        view.findViewById<TextView>(R.id.tvTitle).text = data.title
        view.findViewById<TextView>(R.id.tvDesc).text = data.description
        // Glide.with is given the image view itself, so the request is tied to that view's host.
        Glide.with(view.findViewById<ImageView>(R.id.ivImage)).load(data.pictureUrl)
            .into(view.findViewById<ImageView>(R.id.ivImage))
        view.findViewById<TextView>(R.id.btnAction).text = data.btnTitle
        view.findViewById<TextView>(R.id.btnAction).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The page opens before dismissal, and the report is sent after both. It passes
                // the class name of the dialog's root view together with the share code and the
                // activity code.
                WebViewActivity.startWebViewActivity(view.context, data.btnRedirectUrl)
                dismiss2()
                DigHelper.getInstance()
                    .reportInviteCodeAutoRecognizeClick(
                        view.javaClass.name,
                        data.shareCode,
                        data.activityCode,
                    )
            }

        })

    }

}
