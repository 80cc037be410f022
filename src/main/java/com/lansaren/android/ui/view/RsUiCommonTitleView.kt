/*
 * Title bar that inflates its layout into itself, shows the rsTitle attribute as its title, and
 * lets callers change the title or attach a close action afterwards.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.ui.R

class RsUiCommonTitleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    ConstraintLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_common_title, this)

        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RsCustomView, 0, 0)
        val title = array.getString(R.styleable.RsCustomView_rsTitle)
        array.recycle()

        setTitle(title)
    }

    fun setTitle(title: String?) {
        // Looks the view up on each call; a null title clears the text.
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setCloseClickListener(block: () -> Unit) {
        // Replaces any earlier listener on the close icon.
        findViewById<View>(R.id.iv_close).setOnClickListener {
            block()
        }
    }

}
