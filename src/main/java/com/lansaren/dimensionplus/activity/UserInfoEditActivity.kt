/*
 * Lets the user edit either their display name or their introduction. The field is chosen by a
 * string resource id passed as the "id" intent extra, and that id also sets the warning text, the
 * title and the request fields. onCreate fills the input from the user model cached in UserCenter
 * and wires up the back, clear and finish buttons and a text watcher. Each text change runs
 * updateWarningState, which checks the text with isValidInput and stores the result as a "true" or
 * "false" tag on the warning TextView. The finish handler reads that tag before it calls
 * submitUserInfo. When the response has code 0, the cached model is updated, a UserInfoChangeEvent
 * is posted and the screen closes.
 */
package com.lansaren.dimensionplus.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.event.UserInfoChangeEvent
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.EmptyDataModel
import com.lansaren.dimensionplus.model.UserCenter
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.RetrofitClient
import com.lansaren.dimensionplus.uitls.StatusBarUtil
import com.lansaren.dimensionplus.uitls.TextCharUtils
import com.lansaren.dimensionplus.uitls.ToastUtils
import com.tendcloud.dot.DotOnclickListener
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class UserInfoEditActivity : RsBaseActivity() {
    /**
     * Holds the string resource id of the field being edited, or -1 if no extra was given. Other
     * classes can read it, but only this activity can set it.
     */
    var id = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a transparent status bar the layout would draw under it, so the root view is pushed
        // down by the status bar height. This only happens when its layout params support margins.
        StatusBarUtil.setTransparentStatusBar(this)
        StatusBarUtil.setLightStatusBar(this, true)
        setContentView(R.layout.activity_user_info_edit)
        val cl = findViewById<View>(R.id.csRoot)
        val lp = cl.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = StatusBarUtil.getStatusBarHeight(this)
        }
        id = intent.getIntExtra("id", -1)
        // Without an id there is no field to edit, so the screen closes before any views are wired
        // up.
        if (id == -1) {
            finish()
            return
        }
        when (id) {
            R.string.user_introduction -> findViewById<TextView>(R.id.tvWarn)
                .setText(R.string.change_introduction_warn)
            R.string.user_name -> findViewById<TextView>(R.id.tvWarn).setText(R.string.change_name_warn)
        }
        findViewById<EditText>(R.id.etName)
            .setText(getCurrentValue(id))
        findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener { finish() }))
        findViewById<TextView>(R.id.tvFinish)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
                // An empty field shows a toast. Otherwise the request is sent unless the warning
                // tag is exactly "false". A null tag, before the first edit, counts as valid.
                if (TextUtils.isEmpty(
                        (findViewById<View>(R.id.etName) as EditText).text
                    )
                ) {
                    ToastUtils.showToast(
                        this@UserInfoEditActivity,
                        resources.getString(R.string.change_input_empty_tip)
                    )
                } else if (findViewById<TextView>(R.id.tvWarn).tag != "false") {
                    submitUserInfo()
                }
            }))

        //设置标题
        findViewById<TextView>(R.id.tvTitle).text =
            resources.getText(R.string.change_str).toString() + resources.getText(id).subSequence(
                2,
                resources.getText(id).length
            ).toString()
        //设置右侧清除按钮
        val ivClear = findViewById<ImageView>(R.id.ivClear)
        // Setting the text to "" fires onTextChanged. An empty string passes isValidInput, so the
        // tag becomes "true", but the finish handler still rejects it as empty.
        ivClear.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            val etName = findViewById<View>(R.id.etName) as EditText
            etName.setText("")
        }))
        val etName = findViewById<EditText>(R.id.etName)
        // The watcher is added after the text is filled in, so the starting value is not checked
        // until the user first edits it.
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                updateWarningState(p0)
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
    }

    /**
     * 根据输入内容更新完成按钮和顶部的警告文字的颜色
     * @param sequence editText内容
     */
    private fun updateWarningState(sequence: CharSequence?) {
        // Both fields use the same rule: red text and a "false" tag when the input is invalid,
        // grey text and a "true" tag when it is valid. Any other id leaves the tag unchanged.
        when (id) {
            R.string.user_introduction -> if (!isValidInput(sequence)) {
                findViewById<TextView>(R.id.tvWarn).setTextColor(Color.parseColor("#FA6760"))
                findViewById<TextView>(R.id.tvWarn).tag = "false"
            } else {
                findViewById<TextView>(R.id.tvWarn).setTextColor(Color.parseColor("#B4B7C7"))
                findViewById<TextView>(R.id.tvWarn).tag = "true"
            }
            R.string.user_name -> if (!isValidInput(sequence)) {
                findViewById<TextView>(R.id.tvWarn).setTextColor(Color.parseColor("#FA6760"))
                findViewById<TextView>(R.id.tvWarn).tag = "false"
            } else {
                findViewById<TextView>(R.id.tvWarn).setTextColor(Color.parseColor("#B4B7C7"))
                findViewById<TextView>(R.id.tvWarn).tag = "true"
            }
        }
        // The finish button turns blue whenever the tag is not "false", which includes a null tag,
        // and grey otherwise.
        findViewById<TextView>(R.id.tvFinish).setTextColor(
            Color.parseColor(
                if (findViewById<TextView>(R.id.tvWarn).tag != "false") "#2B54F8" else "#B4B7C7"
            )
        )
    }

    /**
     * 判断当前输入内容是否合法（只允许数字、字母、'_'、'!'、'-' 及 TextCharUtils.isValidChar 认可的字符，长度不超过11）
     * @param sequence editText内容
     * @return 合法 true，非法 false
     */
    private fun isValidInput(sequence: CharSequence?): Boolean {
        // The length check runs first. For example, 12 letters fail even though every single
        // character would pass. A null sequence counts as valid.
        if (sequence != null && sequence.length > 11) return false
        if (sequence != null) {
            for (index in sequence.indices) {
                val char = sequence[index]
                val range = arrayListOf('_', '!', '-')
                // A character passes if it is a digit, an ASCII letter, '_', '!' or '-', or if
                // TextCharUtils.isValidChar accepts it. For example, "ab_1!" passes, while any
                // character rejected by all five checks makes the whole input invalid.
                if ((char < '0' || char > '9') && !range.contains(char) && (char < 'a' || char > 'z') && (char < 'A' || char > 'Z') && !TextCharUtils.isValidChar(
                        char
                    )
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 获取当前属性的值
     */
    private fun getCurrentValue(id: Int): String {
        // With no cached user model, the input starts empty.
        if (UserCenter.getInstance().userModel == null) return ""
        var value = ""
        when (id) {
            R.string.user_name -> value = UserCenter.getInstance().userModel.displayName
            R.string.user_introduction -> value = UserCenter.getInstance().userModel.introduction ?: ""
        }
        return value
    }

    /**
     * 提交用户属性修改
     */
    private fun submitUserInfo() {
        val userModel = UserCenter.getInstance().userModel
        var params: Map<String, Any?> = emptyMap()
        when (id) {
            // The name request also sends profession and industry again, taken from the cached
            // model, while the introduction request sends only the introduction.
            R.string.user_name -> params = mapOf(
                "display_name" to (findViewById<View>(R.id.etName) as EditText).text.toString(),
                "profession" to userModel.profession,
                "industry" to userModel.industry
            )
            R.string.user_introduction -> params =
                mapOf("introduction" to (findViewById<View>(R.id.etName) as EditText).text.toString())
        }
        RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())
            .create(ApiService::class.java)
            .modifyUserInfo(params)
            .a(object : ApiCallback<BaseResultModel<EmptyDataModel>>() {
                override fun onResult(
                    model: BaseResultModel<EmptyDataModel>?,
                    response: Response<BaseResultModel<EmptyDataModel>>?,
                    e: Throwable?
                ) {
                    super.onResult(model, response, e)
                    // If etName can no longer be found, the method returns with no toast, no cache
                    // update and no finish.
                    if (findViewById<View>(R.id.etName) == null) {
                        return
                    }
                    // Only code 0 counts as success, and the server's status text is shown as the
                    // toast.
                    if (model != null && model.code == 0) {
                        ToastUtils.showToast(this@UserInfoEditActivity, model.status)
                        // 更新成功后刷新当前页面数据并返回
                        val userModel = UserCenter.getInstance().userModel
                        // The qualifier makes sure the activity's id field is read from inside the
                        // anonymous callback.
                        when (this@UserInfoEditActivity.id) {
                            R.string.user_name -> userModel.display_name =
                                (findViewById<View>(R.id.etName) as EditText).text.toString()
                            R.string.user_introduction -> userModel.introduction =
                                (findViewById<View>(R.id.etName) as EditText).text.toString()
                        }
                        // The cache is updated before the event is posted, so listeners that
                        // reload from UserCenter see the new value. Then the screen closes.
                        UserCenter.getInstance().update(userModel)
                        EventBus.getDefault().post(UserInfoChangeEvent())
                        finish()
                    } else {
                        ToastUtils.showToast(
                            this@UserInfoEditActivity,
                            resources.getString(R.string.change_failed)
                        )
                    }
                }
            })
    }
}
