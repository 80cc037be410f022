/*
 * Shows a bottom settings dialog with feature, close-up photo and point-control items. A tap on
 * any item goes to one listener with a code: 1000 for point control, 1001 for close-up photo, 1002
 * for feature. The feature item follows a flag that must be set before the view is built. The
 * close-up item shows when the router grants its permission or when close-up capture is enabled
 * for POINCARE. The setters return this for chaining.
 */
package com.lansaren.android.module.poincare.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.poincare.R
import com.lansaren.android.router.Router
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.showView
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.view.RsUiCommonTitleView
import com.lansaren.android.ui.view.RsUiSettingItemView2
import com.lansaren.android.utils.SafeClickListener

internal class SettingDialog(
    context: Context,
) : RsDialogComponent(context) {

    override fun getContentLayoutRes(): Int {
        return R.layout.poincare_layout_dialog_setting
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * The lambda has the dialog as receiver, so the caller can call dismiss() or other members
     * directly. If it is null, taps are ignored.
     */
    private var controlPointClickListener: (SettingDialog.(Int) -> Unit)? = null
    /**
     * This is read only in onContentViewCreated, so setFeatureVisible has no effect once the view
     * exists.
     */
    private var featureVisible = true

    override fun onContentViewCreated(view: View) {
        view.findViewById<RsUiCommonTitleView>(R.id.view_title).setCloseClickListener {
            dismiss()
        }
        val viewFeature: RsUiSettingItemView2 = view.findViewById(R.id.view_feature)
        viewFeature.setVisibleOrGoneByFlag(featureVisible)
        val viewCloseupPhoto: RsUiSettingItemView2 = view.findViewById(R.id.view_closeup_photo)
        // The permission check first sets visibility to visible or gone.
        viewCloseupPhoto.setVisibleOrGoneByFlag(Router.hasPermission("root:lansaren_vr_root:operation:capture:close_shot"))

        // This runs after the permission check, so close-up being enabled for POINCARE shows the
        // item even without the permission.
        if (CaptureGlobal.isCloseUpEnabled(type = DeviceType.POINCARE)) {
            viewCloseupPhoto.showView()
        }
        // SafeClickListener handles the click and forwards code 1000.
        view.findViewById<RsUiSettingItemView2>(R.id.view_point_control).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val view = v as RsUiSettingItemView2
                controlPointClickListener?.invoke(this@SettingDialog, 1000)
            }
        })

        viewCloseupPhoto.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val view = v as RsUiSettingItemView2
                controlPointClickListener?.invoke(this@SettingDialog, 1001)
            }
        })

        viewFeature.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val view = v as RsUiSettingItemView2
                controlPointClickListener?.invoke(this@SettingDialog, 1002)
            }
        })
    }

    /**
     * Stores the listener for all three codes. A later call replaces the earlier one.
     */
    fun setControlPointClick(controlPointClick: SettingDialog.(Int) -> Unit): SettingDialog {
        this.controlPointClickListener = controlPointClick
        return this
    }

    fun setFeatureVisible(featureVisible: Boolean): SettingDialog {
        this.featureVisible = featureVisible
        return this
    }

    companion object
}
