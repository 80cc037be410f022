/*
 * Shows the privacy consent screen and reports the user's choice to the caller as the activity
 * result. onCreate builds the consent text with two blue ranges that open the agreement and policy
 * URLs in WebViewActivity. It keeps the agree button's enabled state in step with the checkbox.
 * Agreeing stores false under "firstOpen1", sets RESULT_OK, opens the main route and finishes.
 * Disagreeing or tapping close sets RESULT_CANCELED and finishes.
 */
package com.lansaren.dimensionplus.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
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
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.utils.NoLineCllikcSpan
import com.therouter.TheRouter

class PrivacyPolicyActivity : BaseRsActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_policy
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val noticeAndPrivacyPolicy = getString(R.string.lansaren_user_privacy_agree)
        val builder = SpannableString(noticeAndPrivacyPolicy)
        // Each range gets its own ForegroundColorSpan instance, because setting the same span
        // object again on a Spannable moves it rather than copying it, so one shared instance
        // would colour only the last range.
        val agreementColorSpan =
            ForegroundColorSpan(Color.parseColor("#FF336DFF"))
        val policyColorSpan =
            ForegroundColorSpan(Color.parseColor("#FF336DFF"))
        // Opens the agreement URL in WebViewActivity; the trailing null, true, true arguments are
        // forwarded unchanged.
        val userAgreementClickListener = object : NoLineCllikcSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWebViewActivity(
                    this@PrivacyPolicyActivity, NetWorkAddressConfig.getAgreementUrl(),
                    null, true, true
                )
            }
        }
        val privacyPolicyClickListener = object : NoLineCllikcSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWebViewActivity(
                    this@PrivacyPolicyActivity, NetWorkAddressConfig.getPolicyUrl(),
                    null, true, true
                )
            }
        }

        // 按文案长度选择可点击区间
        val agreementStartIndex: Int
        val agreementEndIndex: Int
        val policyStartIndex: Int
        val policyEndIndex: Int
        // Spans sit at fixed character offsets in lansaren_user_privacy_agree, so they must be
        // updated whenever that text changes. Texts longer than 62 characters use the later ranges
        // (62–77, 81–96); the text must then be at least 96 characters, or setSpan throws.
        if (noticeAndPrivacyPolicy.length > 62) {
            agreementStartIndex = 62
            agreementEndIndex = 77
            policyStartIndex = 81
            policyEndIndex = 96
            // Each range carries both a click span and a colour span; SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text later inserted at either edge out of the span.
            builder.setSpan(
                userAgreementClickListener,
                agreementStartIndex,
                agreementEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                privacyPolicyClickListener,
                policyStartIndex,
                policyEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                agreementColorSpan,
                agreementStartIndex,
                agreementEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                policyColorSpan,
                policyStartIndex,
                policyEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            // End indices are exclusive, so the agreement range covers 10 characters (indices 7 to
            // 16) and the policy range covers 8 (19 to 26). A text of 27 to 62 characters fits
            // these ranges; a shorter one makes setSpan throw.
            agreementStartIndex = 7
            agreementEndIndex = 17
            policyStartIndex = 19
            policyEndIndex = 27
            builder.setSpan(
                userAgreementClickListener,
                agreementStartIndex,
                agreementEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                agreementColorSpan,
                agreementStartIndex,
                agreementEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                privacyPolicyClickListener,
                policyStartIndex,
                policyEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                policyColorSpan,
                policyStartIndex,
                policyEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        findViewById<TextView>(R.id.tv_policy_res).let {
            it.text = builder
            // LinkMovementMethod turns touches on the text into span clicks; without it the two
            // onClick handlers above would never run.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<CheckBox>(R.id.checkbox_agree)
            .let {
                // The agree button's starting state is not set here, so it stays as the layout
                // declares until the checkbox is first toggled.
                it.setOnCheckedChangeListener { buttonView, isChecked ->
                    findViewById<TextView>(R.id.btn_agree).isEnabled = isChecked
                }
            }

        findViewById<TextView>(R.id.btn_disagree).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // RESULT_CANCELED lets the caller tell a refusal apart from RESULT_OK; the close
                // icon below returns the same result.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })

        findViewById<TextView>(R.id.btn_agree).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The flag is written before navigating and finishing, so it is stored whether or
                // not the main route opens.
                SPUtils.put("firstOpen1", false)
                setResult(Activity.RESULT_OK)
                TheRouter.build("lansaren://path/main").navigation()
                finish()
            }
        })
        findViewById<ImageView>(R.id.ic_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })
    }
}
