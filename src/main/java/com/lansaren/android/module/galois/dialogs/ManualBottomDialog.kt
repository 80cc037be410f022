/*
 * Bottom dialog for capture settings: a point-cloud density grid, an auto switch, a Wi-Fi summary
 * row, and optional capture-mode, ply and point-range rows. Callers configure it with chaining
 * setters that only store values and callbacks. onContentViewCreated reads all of them while
 * building the views, so they must be set before that. User actions come back only through the
 * stored callbacks, and the density choice is also kept in selectedIndex. Rows whose visibility is
 * never set stay GONE.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.getAppString
import com.lansaren.android.model.AppGaloisCollectParams
import com.lansaren.android.model.PointCloudDensity
import com.lansaren.android.module.galois.R
import com.lansaren.android.ui.view.RsUiSettingItemSwitchView
import com.lansaren.android.ui.view.RsUiSettingItemView
import com.lansaren.android.ui.view.RsUiSwitch
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.ellario.android.viewmodel.model.CaptureMode
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ManualBottomDialog(context: Context) : RsDialog(context) {

    private var compactMode: Boolean = false
    private var autoChecked: Boolean = false
    /**
     * Updated on each density tap, and reset to 0 at build time when it is out of range.
     */
    var selectedIndex = 0
    var hasExtraLevel = false
    /**
     * Label order matches collectParams.pointCloudDensitys: option i takes its config from density
     * i when that entry exists. The third label survives only when hasExtraLevel is true.
     */
    val speedOptions = mutableListOf(
        getAppString(R.string.rs_text_g_accuracy_setting_normal),
        getAppString(R.string.rs_text_g_accuracy_setting_hd),
        getAppString(R.string.rs_text_g_accuracy_setting_shd)
    )
    var title: String? = null
    var description: String? = null

    fun setCompactMode(compact: Boolean): ManualBottomDialog {
        compactMode = compact
        return this
    }

    fun setAutoChecked(auto: Boolean): ManualBottomDialog {
        autoChecked = auto
        return this
    }

    var collectParams: AppGaloisCollectParams? = null
    var densitySelectCallback: ((Int, PointCloudDensity) -> Unit)? = null

    fun setDensityConfig(
        selectIndex: Int, collectParams: AppGaloisCollectParams?, extraLevel: Boolean, onDensitySelected: (index: Int, density: PointCloudDensity) -> Unit
    ): ManualBottomDialog {
        this.selectedIndex = selectIndex
        this.collectParams = collectParams
        this.hasExtraLevel = extraLevel
        this.densitySelectCallback = onDensitySelected
        return this
    }

    private var wifiDescView: TextView? = null

    /**
     * Builds ssid/band/channel and uses the unknown string for any empty part. Band "a" becomes
     * 5GHZ and "g" becomes 2.4GHZ, while other band values are shown unchanged. For example, ssid
     * Lab, band g, channel 6 gives Lab/2.4GHZ/6.
     */
    fun getWifiDescText(): String {
        return buildString {
            if (wifiSsid.isEmpty()) {
                this.append(getAppString(R.string.rs_text_g_wifi_unknown))
            } else {
                this.append(wifiSsid)
            }
            append("/")
            if (wifiBand.isEmpty()) {
                this.append(getAppString(R.string.rs_text_g_wifi_unknown))
            } else
                if (wifiBand == "a") {
                    append("5GHZ")
                } else if (wifiBand == "g") {
                    append("2.4GHZ")
                } else {
                    append(wifiBand)
                }
            append("/")
            if (wifiChannel.isEmpty()) {
                this.append(getAppString(R.string.rs_text_g_wifi_unknown))
            } else {
                this.append(wifiChannel)
            }
        }
    }


    private var autoCheckCallback: ((Boolean) -> Unit)? = null

    fun setAutoCheckCallback(checkedChangeCallback: (Boolean) -> Unit): ManualBottomDialog {
        this.autoCheckCallback = checkedChangeCallback
        return this
    }

    private var captureMode: CaptureMode? = null
    private var modeSettingCallback: (() -> Unit)? = null

    /**
     * Holds a View visibility constant; the default keeps the mode row hidden unless
     * setCaptureMode is called.
     */
    private var modeVisibility: Int = View.GONE
    fun setCaptureMode(modeVisibility: Int, captureMode: CaptureMode, callback: () -> Unit): ManualBottomDialog {
        this.modeVisibility = modeVisibility
        this.captureMode = captureMode
        this.modeSettingCallback = callback
        return this
    }

    private var plySettingCallback: (() -> Unit)? = null

    private var plySettingVisibility: Int = View.GONE
    fun setPlySetting(visibility: Int, callback: () -> Unit): ManualBottomDialog {
        this.plySettingVisibility = visibility
        this.plySettingCallback = callback
        return this
    }

    private var switchCallback: ((Boolean) -> Unit)? = null
    fun setSwitchCallback(checkedChangeCallback: (Boolean) -> Unit): ManualBottomDialog {
        this.switchCallback = checkedChangeCallback
        return this
    }

    private var rangeVisibility: Int = View.GONE
    private var pointRangeCallback: ((Boolean) -> Unit)? = null
    private var pointRangeChecked: Boolean = false
    fun setPointRange(visibility: Int, checked: Boolean, callback: (Boolean) -> Unit): ManualBottomDialog {
        this.rangeVisibility = visibility;
        this.pointRangeChecked = checked
        this.pointRangeCallback = callback
        return this
    }

    private var wifiSettingCallback: ((ManualBottomDialog) -> Unit)? = null
    private var wifiConnected: Boolean = false
    private var wifiSsid: String = ""
    private var wifiBand: String = ""
    private var wifiChannel: String = ""
    /**
     * Null strings are stored as empty, so getWifiDescText treats them as unknown.
     */
    fun setWifiInfo(
        connected: Boolean, ssid: String?, band: String?, channel: String?, wifiSettingTappedCallback: (ManualBottomDialog) -> Unit
    ): ManualBottomDialog {
        wifiConnected = connected
        wifiSsid = ssid ?: ""
        wifiBand = band ?: ""
        wifiChannel = channel ?: ""
        wifiSettingCallback = wifiSettingTappedCallback
        return this
    }


    private var wifiSettingEnabled: Boolean = false
    fun setWifiSettingEnabled(enabled: Boolean): ManualBottomDialog {
        this.wifiSettingEnabled = enabled
        return this
    }

    override fun getLayoutId() = R.layout.galois_layout_dialog_bottom_manual

    override fun onContentViewCreated(view: View) {
        // Three columns fit all three density labels in one row.
        val walkingSpeedRv = findRequiredViewOf(R.id.rv_walking) as RecyclerView
        walkingSpeedRv.layoutManager = GridLayoutManager(context, 3)

        val adapter = RsAdapter(walkingSpeedRv, { parent, viewType ->
            WalkingSpeedItemCard(parent)
        })
        // Drops the third label, leaving two options in the grid.
        if (!hasExtraLevel) {
            speedOptions.removeAt(2)
        }
        walkingSpeedRv.adapter = adapter
        // Builds one model per label. For example, with two densities in collectParams and three
        // labels, index 2 gets a model with no config.
        val models = speedOptions.mapIndexed { index, name ->
            if (((collectParams?.pointCloudDensitys?.size ?: 0) > index)) {
                val densityItem = collectParams!!.pointCloudDensitys[index]
                PointCloudDensity(name, densityItem.config)
            } else {
                PointCloudDensity(name)
            }
        }
        // Exactly one model starts selected. A selectedIndex of 2 with only two models is reset to
        // 0.
        if (models.size > selectedIndex) {
            models[selectedIndex].isSelect = true
        } else {
            // Fall back to the first density when the stored index is out of range
            selectedIndex = 0
            models[selectedIndex].isSelect = true
        }
        adapter.models = models
        // Selects only the tapped item, records its index and calls the callback, then rebinds
        // every card so the old selection clears.
        adapter.setItemClickedListener { i, rsHolder ->
            val selectedDensity = adapter.models[i] as PointCloudDensity
            adapter.models.forEachIndexed { index, _ ->
                (adapter.models[index] as PointCloudDensity).isSelect = index == i
            }
            selectedIndex = i
            densitySelectCallback?.invoke(i, selectedDensity)
            adapter.notifyDataSetChanged()
        }

        findRequiredView(R.id.ic_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Close goes through dismiss2, as the ply and mode rows do.
                dismiss2()
            }

        })

        // The layout's text is replaced only when the caller has set a title or description.
        title?.apply { view.findViewById<TextView>(R.id.tv_title).setText(this) }
        description?.apply { view.findViewById<TextView>(R.id.tv_desc).setText(this) }

        val autoSwitch = findRequiredViewOf(R.id.switch_auto) as Switch
        // The checked state is set before the listener is attached, so the initial value does not
        // fire autoCheckCallback.
        autoSwitch.isChecked = autoChecked
        autoSwitch.setOnCheckedChangeListener { _, isChecked ->
            autoCheckCallback?.invoke(isChecked)
        }

        wifiDescView = findRequiredViewOf(R.id.tv_wifi_desc) as TextView?
        wifiDescView?.setText(getWifiDescText())


        // Passes the dialog itself, so the callback can act on it while it stays open.
        findRequiredView(R.id.wifi_setting_layout).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                (v as ConstraintLayout)
                wifiSettingCallback?.invoke(this@ManualBottomDialog)
            }

        })
        // INVISIBLE keeps the description's space while the not-connected text is shown instead.
        if (!wifiConnected) {
            (findRequiredViewOf(R.id.tv_wifi_desc_not_connected) as TextView).visibility = View.VISIBLE
            wifiDescView?.run { visibility = View.INVISIBLE }
        }

        (findRequiredViewOf(R.id.ply_setting_layout) as ConstraintLayout).run {
            visibility = plySettingVisibility
            setOnClickListener(object : SafeClickListener() {

                override fun onSafeClick(v: View) {
                    (v as ConstraintLayout)
                    // Closes the dialog before running the ply callback, whereas the mode row runs
                    // its callback first and closes afterwards.
                    dismiss2()
                    plySettingCallback?.invoke()
                }

            })
        }
        (findRequiredView(R.id.view_setting_mode)).run {
            setOnClickListener(object : SafeClickListener() {

                override fun onSafeClick(v: View) {
                    modeSettingCallback?.invoke()
                    dismiss2()
                }

            })
        }
        (findRequiredViewOf(R.id.view_setting_mode) as RsUiSettingItemView).apply {
            // This is the same view as the click target above; a null captureMode passes null to
            // setDesc.
            visibility = modeVisibility
            setDesc(captureMode?.name)
        }

        (findRequiredViewOf(R.id.point_check_range_layout) as RsUiSettingItemSwitchView).run {
            visibility = rangeVisibility
            // Starts the switch at pointRangeChecked and forwards later changes to
            // pointRangeCallback.
            bindSwitch(pointRangeChecked, object : RsUiSwitch.OnSwitchChangeListener {
                override fun onSwitchChanged(isChecked: Boolean) {
                    pointRangeCallback?.invoke(isChecked)
                }

            })
        }
    }

    /**
     * Anchors the dialog to the bottom of the window.
     */
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    class WalkingSpeedItemCard(parent: ViewGroup) : RsHolder<PointCloudDensity>(parent, R.layout.galois_item_walking_speed) {
        /**
         * Both the button and the name get isSelected, so their selected state follows the model's
         * isSelect.
         */
        override fun bindModel(adapter: RsAdapter, data: PointCloudDensity, adapterPosition: Int) {
            itemView.findViewById<View>(R.id.btn_walking_normal).isSelected = data.isSelect
            itemView.findViewById<TextView>(R.id.name).apply {
                isSelected = data.isSelect
                text = data.name
            }
        }
    }

}
