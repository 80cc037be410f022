/*
 * Runs the phone-binding flow that follows a WeChat code. The activity hands the code to a view
 * model, collects its UI state and reacts to each state: it starts Geetest one-tap authorization,
 * adds the phone or SMS fragments, or shows a loading or conflict dialog. It can also finish with
 * a result. Geetest callbacks become GTBind or GTAuthFailed events for the view model, so control
 * loops between the SDK, the view model and renderUiState. The auth page is held by a weak
 * reference so dialogs can appear above it, and every path that dismisses that page also clears
 * the reference.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.geetest.onelogin.OneLoginHelper
import com.geetest.onelogin.listener.AbstractOneLoginListener
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference

class WechatGTBindActivity : BaseRsActivity() {

    private val viewModel: WechatBindViewModel by viewModels()
    private val fragmentContainerId = R.id.fragment_container
    /**
     * Only one loading dialog exists at a time, because showLoadingDialog dismisses the previous
     * one before assigning a new one.
     */
    private var loadingDialog: CommonLoadingDialog? = null
    /**
     * Set in onAuthActivityCreate and reset to null wherever dismissAuthActivity is called; being
     * weak, it does not keep the SDK's page alive after it closes.
     */
    private var geetestAuthActivityRef: WeakReference<Activity>? = null

    override fun getLayoutId(): Int = R.layout.activity_wechat_geetest_bind

    override fun initView() {
        super.initView()
        // A missing extra becomes an empty string, so a null or empty code ends the activity
        // before any state is collected.
        val wechatCode = intent.getStringExtra(EXTRA_WECHAT_CODE) ?: ""
        if (wechatCode.isEmpty()) {
            RsLog.I("微信登陆流程 wechatCode is empty")
            finish()
            return
        }
        // The code reaches the view model before collection starts.
        viewModel.onWechatCodeReceived(wechatCode)
        // Collection is bound to lifecycleScope, so it stops when the activity is destroyed;
        // emitted states are rendered in order.
        lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                renderUiState(state)
            }
        }
    }

    /**
     * States not listed fall into the empty else branch and do nothing; CodeDisplayPageWithPhone
     * and VerifyCodeSent only hide the loading dialog.
     */
    private fun renderUiState(state: WechatBindUiState) {
        when (state) {
            is WechatBindUiState.GTAuthorizing -> {
                // Every GTAuthorizing emission starts a new token request.
                startGTAuth()
            }
            is WechatBindUiState.PhoneInputPage -> {
                dismissLoadingDialog()
                showPhoneInputFragment()
            }
            is WechatBindUiState.CheckingBind -> {
                // The phone number becomes the dialog's message text.
                showLoadingDialog(state.phone)
            }
            is WechatBindUiState.SmsCodeInputPage -> {
                dismissLoadingDialog()
                showSmsCodeFragment(state.phone)
            }
            is WechatBindUiState.CodeDisplayPageWithGT -> {
                dismissLoadingDialog()
                showPhoneBindConflictDialog(state.geetest)
            }
            is WechatBindUiState.CodeDisplayPageWithPhone,
            is WechatBindUiState.VerifyCodeSent -> {
                dismissLoadingDialog()
            }
            is WechatBindUiState.BindSuccess -> {
                dismissLoadingDialog()
                OneLoginHelper.with().dismissAuthActivity()
                geetestAuthActivityRef = null
                // RESULT_OK tells the caller, which started this screen with request code 1001,
                // that binding finished.
                setResult(Activity.RESULT_OK)
                overridePendingTransition(0, R.anim.theme_slide_out_right)
                finish()
            }
            is WechatBindUiState.Error -> {
                dismissLoadingDialog()
                ToastUtil.show(state.message)
            }
            else -> {}
        }
    }

    /**
     * The null check lets this run when no dialog is showing, and clearing the field lets a later
     * show create a fresh dialog.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showLoadingDialog(desc: String) {
        dismissLoadingDialog()
        // Prefer the Geetest auth page as host while it is still open
        val context = geetestAuthActivityRef?.get() ?: this
        RsLog.I("微信登陆流程 Show loading on context: ${context.javaClass.simpleName}, desc: $desc")
        loadingDialog = CommonLoadingDialog(context).setDesc(desc)
        loadingDialog?.show()
    }

    private fun showPhoneBindConflictDialog(geetest: GeetestModel) {
        // Uses the same host choice as the loading dialog: while the Geetest page is in front, the
        // dialog attaches to it rather than to this activity.
        val context = geetestAuthActivityRef?.get() ?: this
        RsLog.I("微信登陆流程 Show dialog on context: ${context.javaClass.simpleName}")
        CommonConfirmDialog(context)
            .setTitle("已绑定其他微信")
            .setContent("该手机号已绑定另一个微信号，建议您通过该手机号登录，继续绑定将替换原微信账号")
            .setCancel("取消") { onConfirmDialogCancelled() }
            .setOk("继续绑定") {
                // Continuing resends the same Geetest credentials as a force-bind event.
                viewModel.handleEvent(WechatBindUiEvent.GTForceBind(geetest))
            }
            .show()
    }

    /**
     * Cancelling leaves the Geetest path entirely: it closes the auth page, clears the reference
     * and falls back to manual phone entry.
     */
    private fun onConfirmDialogCancelled() {
        RsLog.I("微信登陆流程 Dialog cancelled, dismiss geetest and show phone input")
        OneLoginHelper.with().dismissAuthActivity()
        geetestAuthActivityRef = null
        showPhoneInputFragment()
    }

    private fun showPhoneInputFragment() {
        // The tag check keeps a repeated state emission from stacking a second phone-input
        // fragment.
        if (supportFragmentManager.findFragmentByTag("WechatPhoneInputFragment") == null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.theme_slide_in_right,
                    R.anim.theme_slide_out_right,
                    R.anim.theme_slide_in_right,
                    R.anim.theme_slide_out_right
                )
                .add(fragmentContainerId, WechatPhoneInputFragment(), "WechatPhoneInputFragment")
                .commit()
        }
    }

    private fun showSmsCodeFragment(phone: String) {
        // Unlike the phone page, this fragment goes on the back stack, so Back pops it and returns
        // to phone input.
        if (supportFragmentManager.findFragmentByTag("WechatSmsCodeFragment") == null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.theme_slide_in_right,
                    R.anim.theme_slide_out_right,
                    R.anim.theme_slide_in_right,
                    R.anim.theme_slide_out_right
                )
                .add(fragmentContainerId, WechatSmsCodeFragment.newInstance(phone), "WechatSmsCodeFragment")
                .addToBackStack("WechatSmsCodeFragment")
                .commit()
        }
    }

    private fun startGTAuth() {
        // The lambda dismisses the auth page and reports failure; when it fires is decided inside
        // GTConfig.
        val config = GTConfig.instance.createThemeConfig(this) {
            OneLoginHelper.with().dismissAuthActivity()
            geetestAuthActivityRef = null
            viewModel.handleEvent(WechatBindUiEvent.GTAuthFailed)
        }
        OneLoginHelper.with().requestToken(config, object : AbstractOneLoginListener() {
            override fun onAuthActivityCreate(activity: Activity?) {
                super.onAuthActivityCreate(activity)
                // A null activity leaves the reference null, so dialogs fall back to this
                // activity.
                geetestAuthActivityRef = activity?.let { WeakReference(it) }
                RsLog.I("微信登陆流程 Geetest auth activity created: ${activity?.javaClass?.simpleName}")
            }

            override fun onBackButtonClick() {
                super.onBackButtonClick()
                RsLog.I("微信登陆流程 Back button clicked, close current and reopen RsOneLogin")
                OneLoginHelper.with().dismissAuthActivity()
                geetestAuthActivityRef = null
                // Back on the Geetest page abandons this flow; the caller receives
                // RESULT_FALLBACK_TO_NORMAL_LOGIN instead of RESULT_OK.
                setResult(RESULT_FALLBACK_TO_NORMAL_LOGIN)
                overridePendingTransition(0, R.anim.theme_slide_out_right)
                finish()
            }

            override fun onLoginButtonClick() {
                super.onLoginButtonClick()
                RsLog.I("微信登陆流程 Login button clicked - SDK will handle authorization")
            }

            override fun onResult(jsonObject: JSONObject) {
                try {
                    val status = jsonObject.getInt("status")
                    // Any status other than 200 counts as failure.
                    if (status != 200) {
                        RsLog.I("微信登陆流程 Geetest failed: status=$status")
                        OneLoginHelper.with().dismissAuthActivity()
                        geetestAuthActivityRef = null
                        viewModel.handleEvent(WechatBindUiEvent.GTAuthFailed)
                        return
                    }

                    // process_id and token are required, since getString throws when a key is
                    // missing and sends control to the catch below; authcode is optional and
                    // defaults to empty.
                    val processId = jsonObject.getString("process_id")
                    val token = jsonObject.getString("token")
                    val authCode = jsonObject.optString("authcode", "")
                    RsLog.I("微信登陆流程: processId=$processId")

                    val geetest = GeetestModel(processId, token, authCode)
                    // On success the auth page stays open, so later loading or conflict dialogs
                    // can show on top of it.
                    viewModel.handleEvent(WechatBindUiEvent.GTBind(geetest))
                } catch (e: Exception) {
                    RsLog.I("微信登陆流程 Geetest exception: ${e.message}")
                    OneLoginHelper.with().dismissAuthActivity()
                    geetestAuthActivityRef = null
                    viewModel.handleEvent(WechatBindUiEvent.GTAuthFailed)
                }
            }
        })
    }

    override fun onBackPressed() {
        // With the SMS fragment stacked (count 1), Back only pops it; at count 0 the flow ends the
        // same way as the Geetest back button.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            RsLog.I("微信登陆流程 System back pressed, close current and reopen RsOneLogin")
            OneLoginHelper.with().dismissAuthActivity()
            geetestAuthActivityRef = null
            setResult(RESULT_FALLBACK_TO_NORMAL_LOGIN)
            overridePendingTransition(0, R.anim.theme_slide_out_right)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the loading dialog from outliving its host window.
        dismissLoadingDialog()
    }

    companion object {
        const val EXTRA_WECHAT_CODE = "wechat_code"
        /**
         * 1002 differs from RESULT_OK, which lets the caller tell a fallback apart from a
         * successful bind.
         */
        const val RESULT_FALLBACK_TO_NORMAL_LOGIN = 1002

        fun start(activity: Activity, wechatCode: String) {
            val intent = Intent(activity, WechatGTBindActivity::class.java).apply {
                putExtra(EXTRA_WECHAT_CODE, wechatCode)
            }
            // The result arrives in the caller's onActivityResult under request code 1001.
            activity.startActivityForResult(intent, 1001)
        }
    }
}
