/*
 * Binds a log entry's time and result into a timeline row and colors the result from the model's
 * color string. It hides the connector above the first row and the one below the last row, so the
 * line runs only between entries.
 */
package com.lansaren.dimensionplus.cards

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.VRProjectInfoLogModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * VR 项目信息：日志卡片，首项隐藏上方连线，末项隐藏下方连线
 */
internal class VRProjectInfoLogCard(viewGroup: ViewGroup) :
    RsHolder<VRProjectInfoLogModel>(
        viewGroup, R.layout.layout_vrproject_info_log_card
    ) {

    override fun bindModel(adapter: RsAdapter?, model: VRProjectInfoLogModel?, index: Int) {
        model ?: return
        itemView.findViewById<TextView>(R.id.tv_time).text = model.time
        itemView.findViewById<TextView>(R.id.tv_result).text = model.result
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // model.color must be a form such as "#RRGGBB" or a known color name.
        itemView.findViewById<TextView>(R.id.tv_result).setTextColor(Color.parseColor(model.color))

        if (index == 0) {
            itemView.findViewById<View>(R.id.view_top).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<View>(R.id.view_top).visibility = View.VISIBLE
        }
        // The last-row check needs the adapter's model list. With a null adapter or list,
        // view_bottom keeps whatever visibility the reused view last had. With 3 models, only
        // index 2 hides it.
        adapter?.models?.let {
            if (index == it.size - 1) {
                itemView.findViewById<View>(R.id.view_bottom).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<View>(R.id.view_bottom).visibility = View.VISIBLE
            }
        }
    }
}
