/*
 * Binds one NetworkChooseModel into a list row. It sets the name text and the name colour, and it
 * picks which of three status views (icon, progress bar, text) is shown. A row that is not a
 * normal item hides all three status views and uses the brand colour. A normal item shows exactly
 * one status view, chosen by its connectContent value.
 */
package com.lansaren.dimensionplus.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lansaren.dimensionplus.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * The RsHolder constructor inflates layout_card_network_choose. bindModel does nothing at all when
 * the model passed in is null.
 */
class NetworkChooseCard(viewGroup: ViewGroup) : RsHolder<NetworkChooseModel>(viewGroup, R.layout.layout_card_network_choose) {
    override fun bindModel(adapter: RsAdapter?, rsAdapterModel: NetworkChooseModel?, position: Int) {
        rsAdapterModel?.let {
            // Non-normal rows hide every status view, so connectContent is ignored for them.
            if (!it.isNormalItem){
                itemView.findViewById<ImageView>(R.id.iv_connect).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_connect).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_connect).visibility = View.GONE
            }else{
                // This is a three-way state: null shows the icon, true shows the text and false
                // shows the progress bar. For example, isNormalItem = true with connectContent =
                // false leaves only pb_connect visible. Every branch sets all three views, so the
                // result does not depend on what an earlier bind left visible.
                when (it.connectContent) {
                    null -> {
                        itemView.findViewById<ImageView>(R.id.iv_connect).visibility = View.VISIBLE
                        itemView.findViewById<ProgressBar>(R.id.pb_connect).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_connect).visibility = View.GONE
                    }
                    true -> {
                        itemView.findViewById<ImageView>(R.id.iv_connect).visibility = View.GONE
                        itemView.findViewById<ProgressBar>(R.id.pb_connect).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_connect).visibility = View.VISIBLE
                    }
                    false -> {
                        itemView.findViewById<ImageView>(R.id.iv_connect).visibility = View.GONE
                        itemView.findViewById<ProgressBar>(R.id.pb_connect).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_connect).visibility = View.GONE
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = it.name
            // The same isNormalItem flag that drives the status views also picks the colour. It is
            // set on every bind, so the colour never carries over from a previous model.
            if (it.isNormalItem){
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context,R.color.sys_color_font_white_vs_black_high_light))

            }else{
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(itemView.context,R.color.sys_color_font_brand_highest_dark))

            }
        }
    }
}
