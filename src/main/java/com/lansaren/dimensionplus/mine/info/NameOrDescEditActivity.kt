/*
 * Edits either the user's display name or introduction, chosen by a string resource id passed in
 * the "id" extra. The field is prefilled from the cached UserCenter model. A TextWatcher keeps the
 * clear icon, the finish button and the warning in step with each edit and caps the length at 30
 * characters. Finish sends the value to modifyUserInfo behind a loading dialog tagged "edit". On
 * code 0 it writes the value back into the cached model, saves it, posts UserInfoChangeEvent and
 * closes.
 */
package com.lansaren.dimensionplus.mine.info

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.event.UserInfoChangeEvent
import com.lansaren.dimensionplus.model.AvatarDataModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.ui.DialogHandler
import com.lansaren.dimensionplus.user.UserCenter
import kotlinx.android.synthetic.main.layout_activity_name_or_desc_edit.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * 修改个人名或修改个人描述页面
 */

class NameOrDescEditActivity : RsBaseActivity() {

    /**
     * Holds the string resource id that selects the mode, R.string.user_name or
     * R.string.user_introduction. -1 means no extra was given. Only this class can set it.
     */
    var editType = -1
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setActivityStatusBarTransparent(this)
        StatusBarUtils.setActivityStatusBarDarkIcon(this, false)
        StatusBarUtils.setActivityStatusBarColor(this, Color.parseColor("#151A24"))
        setContentView(R.layout.layout_activity_name_or_desc_edit)
        this.window.navigationBarColor = ContextCompat.getColor(this, R.color.app_main_color)

        editType = intent.getIntExtra("id", -1)
        // finish() does not return, so the code below still runs. With -1 no when branch matches,
        // and the title and hint keep their layout values.
        if (editType == -1) {
            finish()
        }
        when (editType) {
            R.string.user_introduction -> {
                etName.hint = this.resources.getString(R.string.introduction_rule)
                etName.isSingleLine = false
                tvTitle.text = this.resources.getString(R.string.set_introduce)
            }
            R.string.user_name -> {
                etName.hint = this.resources.getString(R.string.user_name_rule)
                etName.isSingleLine = true
                tvTitle.text = this.resources.getString(R.string.set_name)
            }
        }
        tvCancel.setOnClickListener {
            finish()
        }
        tvFinish.setOnClickListener {
            if (TextUtils.isEmpty(etName.text)) {
                ToastUtil.showDialogToast(this.resources.getString(R.string.change_input_empty_tip))
            } else {
                submitModification()
            }
        }
        ivClear.setOnClickListener {
            etName.setText("")
        }
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The button state set here is provisional. validateInput runs next and may disable
            // the button again when the text holds a disallowed character.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString() == "") {
                    ivClear.visibility = View.GONE
                    tvFinish.isEnabled = false
                    tvFinish.setTextColor(resources.getColor(R.color.rs_color_text4))
                } else {
                    ivClear.visibility = View.VISIBLE
                    tvFinish.isEnabled = true
                    tvFinish.setTextColor(resources.getColor(R.color.rs_color_text3))
                }
                validateInput(editable.toString())
            }
        })
        // This runs after the watcher is attached, so the prefilled text passes through it and the
        // clear icon, finish button and warning start in the right state. An empty prefill leaves
        // finish disabled.
        etName.setText(getInitialText(editType));
        requestFocusDelayed()
        etName.setOnEditorActionListener { textView, i, keyEvent ->
            var result = false
            // Only editor action code 6 hides the keyboard and consumes the event. Any other
            // action returns false and keeps its default handling.
            if (i == 6) {
                hideKeyboard()
                result = true
            }
            result
        }
        etName.setOnFocusChangeListener { view, b ->
            if (etName.text.toString() == "") {
                ivClear.visibility = View.GONE
            } else {
                ivClear.visibility = View.VISIBLE
            }
        }
        csRoot.setOnClickListener {
            hideKeyboard()
        }
    }

    /**
     * Both modes apply the same rule. A disallowed character shows the input_limit warning and
     * disables finish. Otherwise the warning turns INVISIBLE and finish is enabled only for
     * non-empty text. Text over 30 chars is cut to its first 30.
     */
    private fun validateInput(name: CharSequence?) {
        when (editType) {
            R.string.user_introduction -> {
                if (name != null) {
                    if (!isValidInput(name)) {
                        tvWarn.text = this.resources.getString(R.string.input_limit)
                        tvWarn.visibility = View.VISIBLE
                        tvFinish.isEnabled = false
                    } else {
                        tvWarn.visibility = View.INVISIBLE
                        tvFinish.isEnabled = name.isNotEmpty()
                    }
                    if (name.length > 30) {
                        // setText re-enters afterTextChanged and this method once more; that
                        // second pass sees exactly 30 chars and stops. Example: pasting 35 letters
                        // keeps letters 1 to 30 and puts the cursor at the end. The cut counts
                        // UTF-16 units.
                        etName.setText(name.toString().subSequence(0, 30))
                        etName.setSelection(etName.text.toString().length)
                    }
                }
            }
            R.string.user_name -> {
                if (name != null) {
                    if (!isValidInput(name)) {
                        tvWarn.text = this.resources.getString(R.string.input_limit)
                        tvWarn.visibility = View.VISIBLE
                        tvFinish.isEnabled = false
                    } else {
                        tvWarn.visibility = View.INVISIBLE
                        tvFinish.isEnabled = name.isNotEmpty()
                    }
                    if (name.length > 30) {
                        etName.setText(name.toString().subSequence(0, 30))
                        etName.setSelection(etName.text.toString().length)
                    }
                }
            }
        }
    }

    /**
     * Waits 100 ms on the decor view's queue before focusing. It then moves the cursor after any
     * prefilled text and asks the input method to show the keyboard.
     */
    private fun requestFocusDelayed() {
        window.decorView.postDelayed({
            etName.requestFocus()
            if (etName.text.toString().length > 0) {
                etName.setSelection(etName.text.toString().length)
            }
            (baseContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                etName, 0
            )
        }, 100)
    }

    /**
     * Returns the cached value for the mode. It returns an empty string when there is no user
     * model, the field is null or the id matches neither mode.
     */
    private fun getInitialText(id: Int): String {
        if (UserCenter.getInstance().userModel == null) {
            return ""
        }
        when (id) {
            R.string.user_name -> {
                return UserCenter.getInstance().userModel?.displayName ?: ""
            }
            R.string.user_introduction -> {
                return UserCenter.getInstance().userModel?.introduction ?: ""
            }
        }
        return ""
    }

    /**
     * 关闭键盘
     */
    private fun hideKeyboard() {
        etName.clearFocus()
        ivClear.visibility = View.GONE
        val inputMethodManager =
            baseContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists. Otherwise nothing happens.
        if (inputMethodManager.isActive && currentFocus != null) {
            if (currentFocus?.windowToken != null) inputMethodManager.hideSoftInputFromWindow(
                currentFocus?.windowToken, 0
            )
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy, so a loading dialog left open by a
        // pending request does not outlive the activity.
        DialogHandler.dismissByToken("edit")
        super.onDestroy()
    }

    /**
     * 提交修改
     */
    private fun submitModification() {
        DialogHandler.showLoadingDialog(this, "edit")
        val userModel = UserCenter.getInstance().userModel
        // A name edit also sends the cached profession and industry, or empty strings when the
        // model or field is null. An unknown mode sends an empty map.
        val map: Map<String, String> = when (editType) {
            R.string.user_introduction -> mapOf("introduction" to etName.text.toString())
            R.string.user_name -> mapOf(
                "display_name" to etName.text.toString(),
                "profession" to (userModel?.profession ?: ""),
                "industry" to (userModel?.industry ?: "")
            )
            else -> mapOf()
        }
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost()).create(
            ApiService::class.java
        ).modifyUserInfo(map).enqueue(object :
                CallbackAdapter<BaseResultModel<AvatarDataModel>>() {
                override fun onResult(
                    model: BaseResultModel<AvatarDataModel>?,
                    response: Response<BaseResultModel<AvatarDataModel>>?,
                    error: Throwable?
                ) {
                    super.onResult(model, response, error)
                    DialogHandler.dismissByToken("edit")
                    if (etName == null) return
                    // Only code 0 counts as success. A null model or any other code shows the
                    // modify_failed toast.
                    if (model?.code == 0) {
                        ToastUtil.showDialogToast(resources.getString(R.string.modify_success))
                        val userModel = UserCenter.getInstance().userModel
                        when (editType) {
                            R.string.user_introduction -> { // 个人简介
                                userModel?.introduction = etName.text.toString()
                            }
                            R.string.user_name -> { // 用户名
                                userModel?.display_name = etName.text.toString()
                            }
                        }
                        // An avatar URL returned by the server replaces the cached one only when
                        // it is non-empty and a user model exists.
                        val avatarUrl = model.data.avatarUrl
                        if (!avatarUrl.isNullOrEmpty() && userModel != null) {
                            userModel.avatarUrl = avatarUrl
                        }
                        // The changed model is saved through UserCenter, and UserInfoChangeEvent
                        // is posted for listening screens before this one closes.
                        UserCenter.getInstance().update(userModel)
                        EventBus.getDefault().post(UserInfoChangeEvent())
                        finish()
                    } else {
                        ToastUtil.showDialogToast(resources.getString(R.string.modify_failed))
                    }
                }
            })
    }

    /**
     * 校验输入是否只包含允许的字符（数字、字母、-、_、｜、!、！、空格、中文）
     */
    private fun isValidInput(input: CharSequence): Boolean {
        // Any character outside the allowed class makes the regex match, so the result is false.
        // Example: "ab c" passes, while "a@b" fails because '@' matches the negated class. An
        // empty string never matches, so it passes.
        return !"[^0-9a-zA-Z\\-_｜!！ \\u4e00-\\u9fa5]".toRegex().containsMatchIn(input)
    }
}
