/*
 * Settings row that inflates its layout, keeps references to its title and description text views,
 * and forwards taps and long presses on the row container to optional lambdas. Function objects
 * such as OpenIntranetAction or RunShareFileTreeAction fit these lambdas.
 */
package com.lansaren.dimensionplus.mine.commonSetting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansaren.dimensionplus.R

class SettingItemView @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

   private var titleView: TextView? = null
   private var descView: TextView? = null
   /**
    * Each action is read when the event happens, so it can be set after construction, and null
    * makes the event do nothing.
    */
   var clickAction: (() -> Unit)? = null
   var longClickAction: (() -> Unit)? = null

   init {
      LayoutInflater.from(context).inflate(R.layout.view_intranet_setting_item, this)
      titleView = findViewById<TextView>(R.id.tv_intranet_setting_item_title)
      descView = findViewById<TextView>(R.id.tv_intranet_setting_item_des)
      // The ?.apply skips both listeners if the inflated layout lacks this container.
      findViewById<RelativeLayout>(R.id.rl_intranet_setting_container)?.apply {
         setOnClickListener {
            clickAction?.invoke()
         }
         setOnLongClickListener {
            // The long press is consumed only when an action is set. With none set, returning
            // false lets the press also end as a normal click.
            longClickAction?.let {
               it.invoke()
               return@setOnLongClickListener true
            }
            false
         }
      }
   }
}
