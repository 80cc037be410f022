/*
 * Shows a one-line notice with an optional help link, inside an inflated constraint layout.
 * showNotice fills in the text, stores the help callback and shows or hides the help label. hide
 * makes the view invisible and drops the callback.
 */
package com.lansaren.android.capture.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.capture.base.R
import com.lansaren.android.utils.SafeClickListener

class NoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val childViews = mutableMapOf<Int, View>()

    private var helpClickBlock: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cbase_layout_view_notice, this)
        // This listener is registered once and reads the callback field at click time, so each
        // showNotice call changes what a tap does without registering a new listener.
        findViewById<View>(R.id.tv_help).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as TextView
                helpClickBlock?.invoke()
            }
        })
    }

    fun hide() {
        // INVISIBLE keeps the notice's layout space, unlike GONE.
        this.visibility = View.INVISIBLE
        this.helpClickBlock = null
    }

    fun showNotice(
        noticeString: String,
        helpText: String?,
        helpClickBlock: (() -> Unit)?
    ) {
        this.visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_desc).text = noticeString
        this.helpClickBlock = helpClickBlock
        if (helpText.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_help).visibility = View.GONE
        } else {
            this.findViewById<TextView>(R.id.tv_help).text = helpText
            this.findViewById<TextView>(R.id.tv_help).visibility = View.VISIBLE
        }
    }

}
