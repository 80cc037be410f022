/*
 * Composes a list row from a title, a subtitle, an icon, a divider line and an arrow, inflated
 * from a base layout into this ConstraintLayout. The constructor sets the texts and visibilities
 * from XML attributes once. The public setters can change them later in code. Each setter looks up
 * its child view by id on every call, so the views are never cached in fields.
 */
package com.lansaren.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.base.R

class ListItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.base_layout_view_item_list, this)
        // The attributes are read only from the XML set, with no default style or theme style.
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.RsBaseListItemView
        )
        try {
            val title = typedArray.getString(R.styleable.RsBaseListItemView_rs_list_item_title)
            val subTitle =
                typedArray.getString(R.styleable.RsBaseListItemView_rs_list_item_sub_title)
            val iconVisibility =
                typedArray.getString(R.styleable.RsBaseListItemView_rs_list_item_icon_visibility)
            val lineVisibility =
                typedArray.getString(R.styleable.RsBaseListItemView_rs_list_item_line_visibility)
            val arrowVisibility =
                typedArray.getString(R.styleable.RsBaseListItemView_rs_list_item_arrow_visibility)
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<TextView>(R.id.tv_sub_title).text = subTitle

            // The visibility attributes are read as strings, and only the exact value "1" hides a
            // view. A missing attribute (null), or any other value such as "0", leaves it VISIBLE.
            findViewById<ImageView>(R.id.iv_icon).visibility =
                if (iconVisibility == "1") View.GONE else View.VISIBLE
            findViewById<View>(R.id.view_line).visibility =
                if (lineVisibility == "1") View.GONE else View.VISIBLE

            findViewById<ImageView>(R.id.iv_arrow).visibility =
                if (arrowVisibility == "1") View.GONE else View.VISIBLE

        } finally {
            // Recycling in finally returns the TypedArray even if a lookup or findViewById throws.
            typedArray.recycle()
        }
    }

    fun setSubTitle(subTitle: String) {
        findViewById<TextView>(R.id.tv_sub_title).text = subTitle
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE as is, unlike the "1"-string rule used by the XML
     * attributes.
     */
    fun setArrowVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.iv_arrow).visibility = visibility
    }

    fun setLineVisibility(visibility: Int) {
        findViewById<View>(R.id.view_line).visibility = visibility
    }

    fun setIconVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.iv_icon).visibility = visibility
    }
}
