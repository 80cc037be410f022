/*
 * Shows a bottom tools dialog with preview, ply-setting and RTK switch items. The ply-setting item
 * is visible only when Debug.isDebug() is true, though its click is always wired. The RTK item's
 * visibility, enabled state, checked state and switch listener are stored by setRtkState and
 * applied once in onContentViewCreated, so they must be set before the view is created. The
 * preview and ply-setting clicks call receiver lambdas with the dialog as this. All setters return
 * the dialog for chaining.
 */
package com.lansaren.android.module.poincare.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.lansaren.android.Debug
import com.lansaren.android.module.poincare.R
import com.lansaren.android.setVisibleOrGone
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.view.RsUiCommonTitleView
import com.lansaren.android.ui.view.RsUiSettingItemSwitchView
import com.lansaren.android.ui.view.RsUiSettingItemView2
import com.lansaren.android.ui.view.RsUiSwitch
import com.lansaren.android.utils.SafeClickListener

internal class ToolsDialog(
    context: Context,
) : RsDialogComponent(context) {

    override fun getContentLayoutRes(): Int {
        return R.layout.poincare_layout_dialog_tools
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * These lambdas get the dialog as receiver, and a null one means the click does nothing.
     */
    private var previewClickListener: (ToolsDialog.() -> Unit)? = null
    private var plySettingClickListener: (ToolsDialog.() -> Unit)? = null

    // RTK 是否可见
    private var rtkVisible = false

    // RTK是否可以点击
    private var rtkEnabled = true

    // rtk是否选中
    private var rtkChecked = false
    /**
     * Passed to the RTK switch when it is bound. It stays null until setRtkState is called.
     */
    private var switchChangeListener: RsUiSwitch.OnSwitchChangeListener? = null

    override fun onContentViewCreated(view: View) {
        view.findViewById<RsUiCommonTitleView>(R.id.view_title).setCloseClickListener {
            dismiss()
        }
        val viewPlySetting: RsUiSettingItemView2 = view.findViewById(R.id.view_ply_setting)
        // In a non-debug build the item is gone but still gets a click listener below.
        viewPlySetting.setVisibleOrGone(Debug.isDebug())

        val viewRtk: RsUiSettingItemSwitchView = view.findViewById(R.id.view_rtk)
        // Unless setRtkState was called, the defaults leave RTK hidden, enabled and unchecked.
        viewRtk.setVisibleOrGone(rtkVisible)
        // The switch starts from rtkChecked. Later changes go only to the listener and are not
        // written back to rtkChecked.
        view.findViewById<RsUiSettingItemSwitchView>(R.id.view_rtk).bindSwitch(rtkChecked, switchChangeListener)
        // The enabled state is applied after binding, so a disabled RTK item keeps its bound
        // checked state but cannot be toggled.
        view.findViewById<RsUiSettingItemSwitchView>(R.id.view_rtk).setViewEnable(rtkEnabled)

        view.findViewById<RsUiSettingItemView2>(R.id.view_preview).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val view = v as RsUiSettingItemView2
                previewClickListener?.invoke(this@ToolsDialog)
            }
        })

        viewPlySetting.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val view = v as RsUiSettingItemView2
                plySettingClickListener?.invoke(this@ToolsDialog)
            }
        })
    }

    /**
     * Replaces any earlier preview action and returns this.
     */
    fun setPreviewClick(previewClick: ToolsDialog.() -> Unit): ToolsDialog {
        this.previewClickListener = previewClick
        return this
    }

    fun setPlySettingClick(plySettingClick: ToolsDialog.() -> Unit): ToolsDialog {
        this.plySettingClickListener = plySettingClick
        return this
    }

    /**
     * 设置RTK的可见性、是否可点击、是否勾选、回调
     * @param rtkVisible RTK 是否可见
     * @param rtkEnabled RTK是否可以点击
     * @param rtkChecked rtk是否选中
     * @param switchChangeListener switch状态回调
     */
    fun setRtkState(rtkVisible: Boolean, rtkEnabled: Boolean, rtkChecked: Boolean, switchChangeListener: RsUiSwitch.OnSwitchChangeListener): ToolsDialog {
        // These fields are read only when the content view is created, so calling this afterwards
        // does not change the RTK item on screen.
        this.rtkVisible = rtkVisible
        this.rtkEnabled = rtkEnabled
        this.rtkChecked = rtkChecked
        this.switchChangeListener = switchChangeListener
        return this
    }
}
