/*
 * Presents a bottom tool panel with entries for adding a feature, floor alignment, adding a
 * close-up, the close-up list and scan import. Callers configure it through chainable setters that
 * only store callbacks and flags. onContentViewCreated then applies those flags to the item views
 * and binds each item's click to its callback. Every entry except add close-up dismisses the panel
 * after running its callback, and onWindowReady makes the window fullscreen.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lansaren.android.module.galois.R
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.ui.view.RsUiSettingItemView2
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

/**
 * @api EN Tool Settings Panel
 * @api CN 工具设置面板
 */
class ToolsDialog(context: Context) : RsDialog(context) {

    /**
     * These stay null until setCallbacks runs; each click uses a safe call, so an unset callback
     * just dismisses the panel.
     */
    private var onAddFeatureAction: (() -> Unit)? = null
    private var onFloorAlignAction: (() -> Unit)? = null
    private var onAddCloseUpAction: ((ToolsDialog) -> Unit)? = null
    private var onCloseUpListAction: (() -> Unit)? = null
    private var onScanImportAction: (() -> Unit)? = null

    /**
     * @api EN Set tool operation callback
     * @api CN 设置工具操作回调
     */
    fun setCallbacks(
        onAddFeature: () -> Unit,
        onFloorAlign: () -> Unit,
        onAddCloseUp: (ToolsDialog) -> Unit,
        onCloseUpList: () -> Unit,
        onScanImport: () -> Unit
    ): ToolsDialog {
        onAddFeatureAction = onAddFeature
        onFloorAlignAction = onFloorAlign
        onAddCloseUpAction = onAddCloseUp
        onCloseUpListAction = onCloseUpList
        onScanImportAction = onScanImport
        return this
    }

    /**
     * Scan import starts disabled and hidden, so a usable entry needs both
     * setScanImportEnabled(true) and setScanImportVisible(true).
     */
    private var scanImportEnabled = false
    private var scanImportVisible = false
    fun setScanImportVisible(visible: Boolean): ToolsDialog {
        scanImportVisible = visible
        return this
    }

    /**
     * Stays null unless setCloseupInfo runs, and then the close-up list item receives null through
     * setInfo.
     */
    private var closeupInfo: String? = null
    fun setCloseupInfo(info: String): ToolsDialog {
        this.closeupInfo = info
        return this
    }

    fun setAddFeatureVisible(visible: Boolean): ToolsDialog {
        addFeatureVisible = visible
        return this
    }

    /**
     * Add feature, floor alignment and the close-up group all default to on, unlike scan import.
     */
    private var addFeatureVisible = true

    private var floorAlignEnabled = true

    private var closeUpGroupVisible = true

    fun setCloseUpGroupVisible(visible: Boolean): ToolsDialog {
        this.closeUpGroupVisible = visible
        return this
    }
    fun setScanImportEnabled(enabled: Boolean): ToolsDialog {
        scanImportEnabled = enabled
        return this
    }

    fun setFloorAlignEnabled(enabled: Boolean): ToolsDialog {
        this.floorAlignEnabled = enabled
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_tools
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * All the flags are read only here, so setter calls made after the content view is built do
     * not reach the views.
     */
    override fun onContentViewCreated(view: View) {
        // Floor alignment gets no visibility call here; its flag is passed only to setViewEnable.
        findView<RsUiSettingItemView2>(R.id.layout_floorAlign).setViewEnable(floorAlignEnabled)
        findViewById<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })
        findViewById<View>(R.id.layout_add_feature).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onAddFeatureAction?.invoke()
                dismiss2()
            }
        })
        findViewById<View>(R.id.layout_floorAlign).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onFloorAlignAction?.invoke()
                dismiss2()
            }
        })
        findViewById<View>(R.id.layout_add_closeup).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Passes this dialog and skips dismiss2, so the caller can keep the panel open or
                // close it as its own flow needs.
                onAddCloseUpAction?.invoke(this@ToolsDialog)
            }
        })
        findViewById<View>(R.id.layout_closeup_list).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onCloseUpListAction?.invoke()
                dismiss2()
            }
        })
        findViewById<View>(R.id.layout_scan_import).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onScanImportAction?.invoke()
                dismiss2()
            }
        })
        findViewById<RsUiSettingItemView2>(R.id.layout_closeup_list).setInfo(closeupInfo)
        findViewById<View>(R.id.layout_add_feature).setVisibleOrGoneByFlag(addFeatureVisible)
        findViewById<View>(R.id.closeUpGroup).setVisibleOrGoneByFlag(closeUpGroupVisible)
        val scanImportView = findViewById<RsUiSettingItemView2>(R.id.layout_scan_import)
        // Enabling and visibility are set separately here, so a visible but disabled scan-import
        // item is a possible combination.
        scanImportView.setViewEnable(scanImportEnabled)
        scanImportView.setVisibleOrGoneByFlag(scanImportVisible)
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // FLAG_FULLSCREEN set with an equal mask hides the status bar while the panel shows. The
        // layout flags below let the decor view lay out as if the system bars were absent, which
        // keeps the content from shifting when they change.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
