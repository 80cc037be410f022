/*
 * View that inflates a fixed spacer layout into itself and adds no behaviour; the @JvmOverloads
 * constructor lets it be built from code or XML.
 */
package com.lansaren.dimensionplus.mine.commonSetting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lansaren.dimensionplus.R

class SettingItemSpaceView @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

   init {
      LayoutInflater.from(context).inflate(R.layout.view_intranet_setting_space_item, this)
   }


}
