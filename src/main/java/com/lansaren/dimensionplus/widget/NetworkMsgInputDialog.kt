/*
 * Bottom dialog that collects Wi-Fi credentials and asks DeviceVModel to connect a POINCARE
 * device. onContentViewCreated reads wifiName to choose its mode, so setWifiName must be called
 * before the view is built to change the title and fields. An empty name means the user types both
 * name and password; a preset name means only the password is asked for. Confirm reads the fields
 * and calls connectWifi. On the reply it re-enables the button, passes the result and name to the
 * callback, and closes the dialog. Text watchers re-check the confirm button on every edit.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.setViewEnabled
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.module_device_manage.DeviceVModel

class NetworkMsgInputDialog(context: Context) : RsDialog(context) {

    /**
     * The empty string acts as the mode switch: empty shows the name field, and any other value
     * hides it and uses this name.
     */
    private var wifiName = ""

    /**
     * Invoked with connectWifi's result and the network name once it reports back.
     */
    private var callback: ((Boolean, String) -> Unit)? = null

    /**
     * Returns this, so it can be chained with setCallback when the dialog is built.
     */
    fun setWifiName(showWifiName: String): NetworkMsgInputDialog {
        wifiName = showWifiName
        return this
    }

    fun setCallback(block: (Boolean, String) -> Unit): NetworkMsgInputDialog {
        callback = block
        return this
    }

    /**
     * 延时弹出键盘
     */
    fun showKeyboardDelayed(et: View) {
        et.postDelayed({
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et, 0)
        }, 300)
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard(et: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et.windowToken, 0)
    }

    override fun onContentViewCreated(view: View) {
        // Both branches focus the field the user must fill first, open the keyboard, and set the
        // title and password label to match the mode.
        if (wifiName.isEmpty()) {
            findViewById<View>(R.id.cv_wifi_name).visibility = View.VISIBLE
            (findViewById<EditText>(R.id.et_wifi_name)).let {
                it.requestFocus()
                showKeyboardDelayed(it)
            }
            findViewById<TextView>(com.calroto.android.R.id.tv_title).text = context.getString(R.string.rs_text_input_network_msg)

            findViewById<TextView>(R.id.tv_wifi_password).text = context.getString(R.string.rs_text_network_password)
        } else {
            findViewById<View>(R.id.cv_wifi_name).visibility = View.GONE
            (findViewById<EditText>(R.id.et_wifi_password)).let {
                it.requestFocus()
                showKeyboardDelayed(it)
            }

            findViewById<TextView>(com.calroto.android.R.id.tv_title).text = context.getString(R.string.rs_text_input_password)

            // The preset name is substituted into the rs_text_please_input_password_of format
            // string; for example, wifiName "Home" fills its placeholder.
            findViewById<TextView>(R.id.tv_wifi_password).text = String.format(context.getString(R.string.rs_text_please_input_password_of), wifiName)
        }
        findViewById<View>(com.calroto.android.R.id.tv_confirm).setOnClickListener {
            // This local wifiName shadows the field: in name-entry mode it is the typed name,
            // otherwise it is the preset name.
            val wifiName = if (wifiName.isEmpty()) {
                findViewById<EditText>(R.id.et_wifi_name).text.toString()
            } else {
                wifiName
            }
            val wifiPassword = findViewById<EditText>(R.id.et_wifi_password).text.toString()
            it.setViewEnabled(false)
            if (wifiName.isEmpty()) {
                return@setOnClickListener
            }
            // The callback gets the connect result and the name used.
            DeviceVModel.instance.connectWifi(DeviceType.POINCARE, wifiName, wifiPassword) { result ->
                postWrapped {
                    // Runs once connectWifi reports back. The callback receives the name that was
                    // actually sent, which may be typed text rather than the preset.
                    it.setViewEnabled(true)
                    callback?.invoke(result, wifiName)
                    dismiss2()
                }
            }
        }
        // 输入框内容变化监听器
        val clearTextIconWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }
        }

        // Runs once before any typing, so the button's starting state matches the mode. It is
        // disabled for an empty name field and enabled when a name was preset.
        updateConfirmButton()
        findViewById<ImageView>(com.calroto.android.R.id.iv_back).setOnClickListener {
            dismiss2()
        }
        // The name field gets the watcher only in name-entry mode. The password field always gets
        // it, although the check itself never looks at the password.
        if (wifiName.isEmpty()) {
            (findViewById<TextView>(R.id.et_wifi_name)).addTextChangedListener(clearTextIconWatcher)
        }
        (findViewById<TextView>(R.id.et_wifi_password)).addTextChangedListener(clearTextIconWatcher)
        // Tapping the dialog's background hides the soft keyboard.
        contentView?.setOnClickListener{
            hideKeyboard(it)
        }
    }

    /**
     * Confirm is enabled when either a preset name or the name field holds non-blank text; the
     * password is never checked. For example, an empty preset with a field of "  " stays disabled,
     * while preset "Home" stays enabled even with an empty password.
     */
    private fun updateConfirmButton() {
        findViewById<View>(com.calroto.android.R.id.tv_confirm).let {
            (findViewById<EditText>(R.id.et_wifi_name)).let { et ->
                if (wifiName.isBlank() && et.text.isBlank()) {
                    it.setViewEnabled(false)
                } else {
                    it.setViewEnabled(true)
                }
            }
        }
    }

    override fun getThemeStyle(): Int {
        return R.style.LeftInOutAnimation
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_network_msg_input
    }
}
