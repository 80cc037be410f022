/*
 * Shows one permission row whose name, description and optional icon come from XML attributes,
 * together with an on/off switch state. checked starts false and changes only through check and
 * uncheck. Each of these swaps the switch icon and the row background to match, so the visuals
 * follow the flag.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.view.LayoutInflater
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.dimensionplus.R

class PermissionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * The setter is private, so outside code can't change the flag without the matching drawable
     * change.
     */
    var checked = false
        private set

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_view_permission, this)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.PermissionItemView
        )
        try {
            findViewById<TextView>(R.id.tv_permission_name).text = typedArray.getString(
                R.styleable.PermissionItemView_permission_item_name
            )
            findViewById<TextView>(R.id.tv_permission_desc).text = typedArray.getString(
                R.styleable.PermissionItemView_permission_item_desc
            )
            // -1 marks a missing icon attribute, in which case the icon from the inflated layout
            // stays as it is.
            val icon = typedArray.getResourceId(R.styleable.PermissionItemView_permission_item_icon, -1)
            if (icon != -1) {
                findViewById<ImageView>(R.id.icon).setImageResource(icon)
            }
        } finally {
            typedArray.recycle()
        }
    }

    fun check() {
        // Calling this again while already checked does nothing, so the resources aren't reloaded.
        if (checked) {
            return
        }
        checked = true
        findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.icon_switch_on)
        setBackgroundResource(R.drawable.bg_permission_on)
    }

    fun uncheck() {
        // Same guard as check: unchecking an unchecked row is a no-op.
        if (!checked) {
            return
        }
        checked = false
        findViewById<ImageView>(R.id.iv_switch).setImageResource(R.drawable.icon_switch_normal)
        setBackgroundResource(R.drawable.bg_permission_normal)
    }

}
