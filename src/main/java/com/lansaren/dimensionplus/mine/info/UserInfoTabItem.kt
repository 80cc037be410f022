package com.lansaren.dimensionplus.mine.info

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lansaren.android.getAppString
import com.lansaren.android.getViewDrawable
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * Binds a row of up to four shortcut tabs from the child models in tabList. Each tab is matched by
 * its child's title resource id. A tab's presence sets its visibility, icon and label, and a click
 * on any tab goes through handleTabClick to dispatchItemClick. Clicks carry the parent row model
 * together with the clicked layout. Receivers must therefore tell the tabs apart by the view, not
 * by the model.
 */
class UserInfoTabItem(viewGroup: ViewGroup) : RsHolder<UserInfoModel>(viewGroup, R.layout.layout_user_info_tab_item) {

    override fun bindModel(adapter: RsAdapter?, model: UserInfoModel?, position: Int) {
        model ?: return
        // Without a tab list the bind stops before touching any view, so the tabs keep what an
        // earlier bind set.
        val tabList = model.tabList ?: return
        // find returns the first child with that title, so later duplicates are ignored. A child
        // whose title matches none of the four ids is never shown.
        val dataCenterModel = tabList.find { it.title == R.string.rs_text_data_center }
        val shopModel = tabList.find { it.title == R.string.lansaren_shop }
        val helpModel = tabList.find { it.title == R.string.help_center }
        val deviceManagerModel = tabList.find { it.title == R.string.device_manage }


        // A missing data-center tab is hidden with setVisibleOrGoneByFlag, while the other three
        // use setVisibleOrInvisible.
        itemView.findViewById<RelativeLayout>(R.id.data_center).setVisibleOrGoneByFlag(dataCenterModel != null)
        // The listener is attached even when the tab is hidden. It passes the parent model, not
        // dataCenterModel, along with the tapped layout.
        itemView.findViewById<RelativeLayout>(R.id.data_center).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val layout = v as RelativeLayout
                handleTabClick(model, layout)
            }
        })

        itemView.findViewById<RelativeLayout>(R.id.lansaren_shop).setVisibleOrInvisible(shopModel != null)
        itemView.findViewById<RelativeLayout>(R.id.lansaren_shop).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val layout = v as RelativeLayout
                handleTabClick(model, layout)
            }

        })

        itemView.findViewById<RelativeLayout>(R.id.help_center).setVisibleOrInvisible(helpModel != null)
        itemView.findViewById<RelativeLayout>(R.id.help_center).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val layout = v as RelativeLayout
                handleTabClick(model, layout)
            }

        })

        itemView.findViewById<RelativeLayout>(R.id.device_manager).setVisibleOrInvisible(deviceManagerModel != null)
        itemView.findViewById<RelativeLayout>(R.id.device_manager).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val layout = v as RelativeLayout
                handleTabClick(model, layout)
            }

        })

        dataCenterModel?.let {
            // tabIcon is force-unwrapped, so any child matching one of the four titles must carry
            // a non-null tabIcon, or binding throws NullPointerException.
            itemView.findViewById<ImageView>(R.id.data_center_icon).setImageDrawable(itemView.getViewDrawable(it.tabIcon!!))
            itemView.findViewById<TextView>(R.id.data_center_text).text = getAppString(it.title)
        }

        shopModel?.let {
            itemView.findViewById<ImageView>(R.id.lansaren_shop_icon).setImageDrawable(itemView.getViewDrawable(it.tabIcon!!))
            itemView.findViewById<TextView>(R.id.lansaren_shop_text).text = getAppString(it.title)
        }

        helpModel?.let {
            itemView.findViewById<ImageView>(R.id.help_center_icon).setImageDrawable(itemView.getViewDrawable(it.tabIcon!!))
            itemView.findViewById<TextView>(R.id.help_center_text).text = getAppString(it.title)
        }

        deviceManagerModel?.let {
            itemView.findViewById<ImageView>(R.id.device_manager_icon).setImageDrawable(itemView.getViewDrawable(it.tabIcon!!))
            itemView.findViewById<TextView>(R.id.device_manager_text).text = getAppString(it.title)
        }
    }

    /**
     * Forwards to the holder's dispatchItemClick so all four tabs report clicks the same way.
     */
    private fun handleTabClick(model: IRsAdapterModel, layout: RelativeLayout?) {
        dispatchItemClick(model, layout)
    }
}
