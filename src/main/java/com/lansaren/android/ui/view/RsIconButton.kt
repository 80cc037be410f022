/*
 * Compound button that inflates an icon-and-label layout and fills it from the RsCustomView
 * attributes rsTitle, rsIconSrc and rsBackground.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.ui.R

class RsIconButton : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_icon_button, this)

        // getString and getDrawable return null for an unset attribute, which leaves the text
        // empty and clears the image or background below.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RsCustomView)

        val title = typedArray.getString(R.styleable.RsCustomView_rsTitle)
        val iconSrc = typedArray.getDrawable(R.styleable.RsCustomView_rsIconSrc)
        val background = typedArray.getDrawable(R.styleable.RsCustomView_rsBackground)

        // Called only after all three values are read; the array must not be used after this.
        typedArray.recycle()

        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(iconSrc)
        findViewById<TextView>(R.id.tv_name).text = title

        findViewById<View>(R.id.layout_root).setBackgroundDrawable(background)
    }
}
