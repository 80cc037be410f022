/*
 * Offers two shooting modes, normal (0) and HD (1), in a popup. The caller may set the current
 * mode and both listeners before showing it. onShown highlights the current mode and wires each
 * option to store its mode, report it through onModeSelected and dismiss. The dismiss listener
 * fires from onDestroy, after the base cleanup.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.widget.RsPopupWindow2

/**
 * @api EN Shooting parameter settings pop-up window
 * @api CN 拍摄参数设置弹窗
 */
class ShootSettingWalkingPopupWindow(context: Context) : RsPopupWindow2(context) {

    /**
     * Only 0 selects the normal row; updateModeViews treats every other value, for example 2 or
     * -1, as HD.
     */
    private var selectedMode = 0

    private var onDismiss: (() -> Unit)? = null

    private var onModeSelected: ((Int) -> Unit)? = null

    fun setOnDismissListener(callback: (() -> Unit)?) {
        this.onDismiss = callback
    }

    /**
     * @api EN Set listener when shooting mode is selected
     * @api CN 设置拍摄模式选择监听
     */
    fun setOnModeSelectedListener(callback: ((Int) -> Unit)?) {
        this.onModeSelected = callback
    }

    /**
     * @api EN Set Check Item
     * @api CN 设置选中项
     */
    fun setSelectedMode(mode: Int) {
        this.selectedMode = mode
    }

    /**
     * @api EN update mode view
     * @api CN 更新模式视图
     */
    private fun updateModeViews() {
        val normal = getView<TextView>(R.id.tv_normal)
        val hd = getView<TextView>(R.id.tv_hd)
        // The chosen row gets the accent color and the other row white, so mode 1 colors tv_hd and
        // resets tv_normal to white.
        if (selectedMode == 0) {
            normal.setTextColor(Color.parseColor("#336DFF"))
            hd.setTextColor(Color.WHITE)
        } else {
            hd.setTextColor(Color.parseColor("#336DFF"))
            normal.setTextColor(Color.WHITE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_shoot_setting_walking
    }

    override fun onShown(view: View) {
        updateModeViews()
        val normal = getView<TextView>(R.id.tv_normal)
        val hd = getView<TextView>(R.id.tv_hd)

        // Each tap both reports its mode and closes the popup. The listener call is null-safe, so
        // with no listener set the tap only dismisses.
        normal.setOnClickListener {
            selectedMode = 0
            onModeSelected?.invoke(0)
            dismiss()
        }
        hd.setOnClickListener {
            selectedMode = 1
            onModeSelected?.invoke(1)
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onDismiss?.invoke()
    }
}
