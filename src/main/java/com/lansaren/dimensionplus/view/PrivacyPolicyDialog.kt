/*
 * Consent dialog built on RsDialog, which supplies the theme and layout through the two overrides.
 * Its agreement text carries two colored, clickable ranges that open the agreement and policy URLs
 * in WebViewActivity. onContentViewCreated wires the spans and the buttons once the content view
 * exists. The agree button is enabled only after the checkbox is toggled on, and it records
 * firstOpen1=false before running the agree callback. The cancel button and the close icon both
 * run the reject callback. Callbacks are set through chained setters and are read only when a
 * button is tapped.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.utils.NoLineCllikcSpan

class PrivacyPolicyDialog(context: Context) : RsDialog(context) {
    /**
     * Either callback may be left null, in which case its button press does nothing beyond the
     * shown side effects.
     */
    private var agreeCallback:(()->Unit)?=null
    private var rejectCallback:(()->Unit)?=null

    /**
     * Returns this so setup can chain, for example PrivacyPolicyDialog(ctx).setAgreeCallback { …
     * }.setRejectCallback { … }.
     */
    fun setAgreeCallback (callback: () -> Unit):PrivacyPolicyDialog{
        this.agreeCallback = callback
        return this
    }
    fun setRejectCallback (callback: () -> Unit):PrivacyPolicyDialog{
        this.rejectCallback = callback
        return this
    }

    override fun getThemeStyle(): Int {
        return R.style.PrivacyPolicyActivityStyle
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_policy
    }

    override fun onContentViewCreated(view: View) {
        val content = context.getString(R.string.lansaren_user_privacy_agree)
        val spanString = SpannableString(content)
        // Two separate color span objects are needed because calling setSpan again with the same
        // span object moves it rather than adding a second range.
        val colorPrimary = ForegroundColorSpan(Color.parseColor("#FF336DFF"))
        val colorPrimary2 = ForegroundColorSpan(Color.parseColor("#FF336DFF"))
        // The first range opens the agreement URL and the second, clickSpan2, opens the policy
        // URL. context here is the dialog's context.
        val clickSpan = object : NoLineCllikcSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWebViewActivity(context, NetWorkAddressConfig.agreementUrl, null)
            }
        }
        val clickSpan2 = object : NoLineCllikcSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWebViewActivity(context, NetWorkAddressConfig.policyUrl, null)
            }
        }
        // These are fixed character offsets into lansaren_user_privacy_agree. Text longer than 62
        // characters uses 62–77 and 81–96; shorter text uses 7–17 and 19–27. Rewording the string
        // means updating these numbers, and an end past the text length throws
        // IndexOutOfBoundsException.
        if (content.length > 62) {
            spanString.setSpan(clickSpan, 62, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(clickSpan2, 81, 96, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(colorPrimary, 62, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(colorPrimary2, 81, 96, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spanString.setSpan(clickSpan, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(colorPrimary, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(clickSpan2, 19, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(colorPrimary2, 19, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.contentTv).text = spanString
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        findViewById<TextView>(R.id.contentTv).movementMethod =
            LinkMovementMethod.getInstance()
        // The agree button's enabled state changes only when the checkbox changes, so its initial
        // state comes from the layout.
        findViewById<CheckBox>(R.id.cb_check)
            .setOnCheckedChangeListener { _, isChecked ->
                findViewById<TextView>(R.id.agreeTv).isEnabled = isChecked
            }

        findViewById<View>(R.id.cancelTv).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Cancel and the close icon further down share this reject path.
                rejectCallback?.let { it() }
            }
        })


        findViewById<View>(R.id.agreeTv).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The flag is written to preferences before the callback runs, so it is stored
                // whatever the callback then does.
                SPUtils.put("firstOpen1", false)
                agreeCallback?.invoke()
            }
        })

        findViewById<ImageView>(R.id.ic_close).setOnClickListener(
            object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    rejectCallback?.invoke()
                }
            }
        )
    }

}
