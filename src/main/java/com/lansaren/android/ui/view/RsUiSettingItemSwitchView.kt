/*
 * Setting row that supplies a layout containing a switch through the layoutId override, and keeps
 * the switch enabled or disabled along with the row. Views found by id are kept in a map, so
 * repeated lookups of the switch skip findViewById.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.ui.R

class RsUiSettingItemSwitchView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : RsUiSettingItemView2(context, attributeSet) {

    // 缓存通过id查找到的View
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Read by the parent's init while this object is still being constructed, so it must return a
     * constant and not rely on this class's fields.
     */
    override val layoutId: Int
        get() = R.layout.rs_layout_view_item_setting_switch

    /**
     * Besides the parent's dimming, the switch itself is enabled or disabled.
     */
    override fun setViewEnable(enable: Boolean) {
        super.setViewEnable(enable)
        (findCachedView(R.id.view_switch) as RsUiSwitch).isEnabled = enable
    }

    fun bindSwitch(isOn: Boolean, listener: RsUiSwitch.OnSwitchChangeListener?) {
        (findCachedView(R.id.view_switch) as RsUiSwitch).setOnSwitchChangeListener(listener)
        (findCachedView(R.id.view_switch) as RsUiSwitch).setSwitchIsOn(isOn)
    }

    /**
     * Only hits are cached: an id that is not found returns null and is searched again on the next
     * call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
