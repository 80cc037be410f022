/*
 * Builds a debug row with one text field and up to four buttons, all set up from DebugInputView
 * XML attributes during construction. Each button goes through bindButton, which shows the button
 * with its attribute text or hides it when that text is absent. The second button opens
 * WebViewActivity with whatever the field holds when it is clicked. Views are found through an
 * id-keyed cache, so bt01 is searched for only once even though it is looked up twice.
 */
package com.lansaren.dimensionplus.debug.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity

/**
 * @description 输入框+按键
 */
class DebugInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val viewCache = mutableMapOf<Int, View>()
    private fun <T : View> View.findViewCached(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T>(id)?.also { viewCache[id] = it }
    }

    init {
        // 载入布局
        LayoutInflater.from(context).inflate(R.layout.layout_debug_input, this)

        // 设置属性
        context.obtainStyledAttributes(attrs, R.styleable.DebugInputView).run {
            // A missing attribute becomes an empty string, which bindButton takes as the signal to
            // hide the button.
            val editTextHint = getString(R.styleable.DebugInputView_input_text_hint) ?: ""
            val editText = getString(R.styleable.DebugInputView_input_text) ?: ""
            val bt01Text = getString(R.styleable.DebugInputView_button_01_text) ?: ""
            val bt02Text = getString(R.styleable.DebugInputView_button_02_text) ?: ""
            val bt03Text = getString(R.styleable.DebugInputView_button_03_text) ?: ""
            val bt04Text = getString(R.styleable.DebugInputView_button_04_text) ?: ""

            findViewCached<AppCompatEditText>(R.id.editText)!!.run {
                hint = editTextHint
                setText(editText)
            }

            findViewCached<AppCompatButton>(R.id.bt01)!!.apply {
                bindButton(this, bt01Text)
            }
            findViewCached<AppCompatButton>(R.id.bt02)!!.apply {
                bindButton(this, bt02Text)
            }
            findViewCached<AppCompatButton>(R.id.bt03)!!.apply {
                bindButton(this, bt03Text)
            }
            findViewCached<AppCompatButton>(R.id.bt04)!!.apply {
                bindButton(this, bt04Text)
            }
            // Recycle only after every attribute read; the click listeners set below do not use
            // the TypedArray.
            recycle()
        }

        findViewCached<AppCompatButton>(R.id.bt01)!!.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })

        // The field is read when the button is clicked, not here, so any edits made after
        // inflation are included.
        findViewCached<AppCompatButton>(R.id.bt02)!!.setOnClickListener { openWebView(this@DebugInputView, it) }
    }

    private fun openWebView(debugInputView: DebugInputView, view: View?) {
        // The field's current text is passed on unchanged, including an empty string when nothing
        // was typed.
        var webUrl = debugInputView.findViewCached<AppCompatEditText>(R.id.editText)!!.text.toString()

        WebViewActivity.startWebViewActivity(debugInputView.context, webUrl)
    }

    /**
     * 为按钮绑定文字，若为空则设为隐藏
     */
    fun bindButton(button: Button, text: String) {
        button.let {
            it.text = text
            // For example, if button_03_text is not set, it becomes "", so bt03 is GONE and takes
            // no layout space; any non-empty text makes the button VISIBLE.
            it.visibility = if (text == "") GONE else VISIBLE
        }
    }
}
