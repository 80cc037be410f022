/*
 * Shows a bottom-anchored settings dialog for phone shooting, where the caller chains setters and
 * then calls setPhoneShootSetting, which stores the setting and calls show(). When the content
 * view is built, onContentViewCreated reads that PhoneShootSetting to mark one of two scan-mode
 * labels as selected, set the check-range switch image and show or hide the professional-mode row.
 * Each user change writes straight into that same PhoneShootSetting object and then notifies
 * PhoneSettingCallback, so the caller sees edits both through the object and through the callback.
 * captureMode and showCheckRange are read only while the view is built, so later changes do not
 * update a view that already exists.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.lansaren.android.module.pan.R
import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.ellario.android.viewmodel.model.CaptureMode

class PhoneShootSettingDialog(context: Context) : RsDialog(context) {

    /**
     * Setting edited in place by the click handlers; while null, onContentViewCreated returns at
     * once and no view is wired.
     */
    private var phoneShootSetting: PhoneShootSetting? = null
    private var settingCallback: PhoneSettingCallback? = null
    /**
     * Only its name is used, as the text of tv_desc; if null, that text is left as the layout has
     * it.
     */
    private var captureMode: CaptureMode? = null
    private var showCheckRange = false

    fun setSettingCallback(settingCallback: PhoneSettingCallback): PhoneShootSettingDialog {
        this.settingCallback = settingCallback
        return this
    }

    fun setCaptureMode(captureMode: CaptureMode): PhoneShootSettingDialog {
        this.captureMode = captureMode
        return this
    }


    /**
     * Maps the flag to the switch image: true gives the on drawable and false gives the off
     * drawable.
     */
    private fun getSwitchDrawable(preferNative: Boolean): Int = if (preferNative) {
        R.drawable.base_ic_switch_on
    } else {
        R.drawable.base_ic_switch_off
    }

    /**
     * This call displays the dialog, so chain the other setters before it.
     */
    fun setPhoneShootSetting(phoneShootSetting: PhoneShootSetting) {
        this.phoneShootSetting = phoneShootSetting
        show()
    }

    /**
     * 是否展示测点位置的开关
     */
    fun setShowCheckRange(show: Boolean): PhoneShootSettingDialog {
        this.showCheckRange = show
        return this
    }

    override fun getLayoutId(): Int = R.layout.pan_layout_dialog_shoot_setting_phone

    @RequiresApi
    override fun onContentViewCreated(view: View) {
        // The non-null local is captured by every click lambda below, so they all mutate the same
        // instance the caller passed in.
        val phoneShootSetting: PhoneShootSetting = phoneShootSetting ?: return

        // 关闭弹窗
        findRequiredView(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
        (findView<TextView>(R.id.tv_title)).paint.isFakeBoldText = true

        // 关闭/打开 快速扫描
        val tvQuickScan: TextView = findView(R.id.tv_quick_scan)
        // Selection drives both the highlighted style from buildScanModeText and which label
        // counts as active.
        tvQuickScan.isSelected = phoneShootSetting.scanMode == PhoneShootSetting.ScanMode.QUICK_SCAN
        tvQuickScan.text = buildScanModeText(tvQuickScan.isSelected, tvQuickScan.context.resources.getText(R.string.rs_text_phone_quick_scan))
        // The two labels work as a radio pair: a click always selects this label, clears the
        // other, restyles both and reports QUICK_SCAN, even when it was already selected.
        tvQuickScan.setOnClickListener {
            tvQuickScan.isSelected = true
            tvQuickScan.text = buildScanModeText(true, tvQuickScan.context.resources.getText(R.string.rs_text_phone_quick_scan))
            view.findViewById<TextView>(R.id.tv_complete_scan).isSelected = false
            view.findViewById<TextView>(R.id.tv_complete_scan).text = buildScanModeText(false, tvQuickScan.context.resources.getText(R.string.rs_text_phone_complete_scan))
            phoneShootSetting.scanMode = PhoneShootSetting.ScanMode.QUICK_SCAN
            settingCallback?.onScanModeChanged(PhoneShootSetting.ScanMode.QUICK_SCAN)
        }
        // 关闭/打开 完整扫描
        val tvCompleteScan: TextView = findView(R.id.tv_complete_scan)
        tvCompleteScan.isSelected = phoneShootSetting.scanMode == PhoneShootSetting.ScanMode.COMPLETE_SCAN
        tvCompleteScan.text = buildScanModeText(tvCompleteScan.isSelected, tvCompleteScan.context.resources.getText(R.string.rs_text_phone_complete_scan))
        // Mirror of the quick-scan handler. It selects complete scan, clears quick scan, restyles
        // both and reports COMPLETE_SCAN on every click.
        tvCompleteScan.setOnClickListener {
            tvCompleteScan.isSelected = true
            tvCompleteScan.text = buildScanModeText(true, tvCompleteScan.context.resources.getText(R.string.rs_text_phone_complete_scan))
            view.findViewById<TextView>(R.id.tv_quick_scan).isSelected = false
            view.findViewById<TextView>(R.id.tv_quick_scan).text = buildScanModeText(false, tvCompleteScan.context.resources.getText(R.string.rs_text_phone_quick_scan))
            phoneShootSetting.scanMode = PhoneShootSetting.ScanMode.COMPLETE_SCAN
            settingCallback?.onScanModeChanged(PhoneShootSetting.ScanMode.COMPLETE_SCAN)
        }

        // 专业模式
        captureMode?.let {
            (findView<TextView>(R.id.tv_desc)).text = it.name
        }
        // The professional-mode row is visible only when professionalModeEnable is true; otherwise
        // it is gone.
        this.phoneShootSetting?.let {
            val enableProfession = it.professionalModeEnable
            findView<View>(R.id.settingModeLayout).setVisibleOrGoneByFlag(enableProfession)
        }
        // Notifies the callback first and then dismisses, so the callback runs while the dialog is
        // still showing.
        findView<View>(R.id.settingModeLayout).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                settingCallback?.onProfessionalModeClick()
                dismiss()
            }
        })

        //检查测点位置
        val checkRange = findView<ViewGroup>(R.id.check_range)
        checkRange.setVisibleOrGoneByFlag(showCheckRange)
        val ivCheckRange = findView<View>(R.id.sv_iv_check_range) as ImageView
        // The initial switch image comes from checkPointRange, for example true shows the on
        // drawable.
        val isOpen = phoneShootSetting.checkPointRange
        checkRange.setVisibleOrGoneByFlag(showCheckRange)
        ivCheckRange.setImageResource(getSwitchDrawable(isOpen))
        ivCheckRange.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Flips the shared flag, redraws and passes the new value. For example, false
                // becomes true, shows the on image and calls onCheckRangeChanged(true).
                phoneShootSetting.checkPointRange = !phoneShootSetting.checkPointRange
                ivCheckRange.setImageResource(getSwitchDrawable(phoneShootSetting.checkPointRange))
                settingCallback?.onCheckRangeChanged(phoneShootSetting.checkPointRange)
            }
        })


    }

    /**
     * FLAG_FULLSCREEN hides the status bar, and the layout flags let the content lay out as if it
     * were absent.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // 隐藏状态栏
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    /**
     * Styles only the first line of text, up to the first "\n", with colour, size and bold.
     * "Quick\nfast" is styled over 0..5. Text without a newline is styled over its full length,
     * since lastIndex + 1 equals the length. Empty text gives an empty 0..0 range.
     */
    private fun buildScanModeText(isOpen: Boolean, text: CharSequence): SpannableString {
        // colorSpanA marks the selected label, and colorSpanB marks the unselected one.
        val colorSpanA = ForegroundColorSpan(Color.parseColor("#336DFF"))
        val colorSpanB = ForegroundColorSpan(Color.parseColor("#8A8E99"))
        // getDimension returns pixels, and the one-argument AbsoluteSizeSpan takes its size in
        // pixels.
        val sizeSpan = AbsoluteSizeSpan(context.resources.getDimension(R.dimen.rssp14).toInt())
        val boldSpan = StyleSpan(Typeface.BOLD)
        val spannableString = SpannableString(text)
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start take the style, while text added at
        // the end does not.
        spannableString.setSpan(
            if (isOpen) colorSpanA else colorSpanB,
            0,
            spannableString.indexOf("\n").takeIf { it != -1 } ?: spannableString.lastIndex + 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            sizeSpan,
            0,
            spannableString.indexOf("\n").takeIf { it != -1 } ?: spannableString.lastIndex + 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            boldSpan,
            0,
            spannableString.indexOf("\n").takeIf { it != -1 } ?: spannableString.lastIndex + 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Callback for the dialog's actions. The first two methods must be implemented, and
     * onCheckRangeChanged is an optional no-op.
     */
    abstract class PhoneSettingCallback {

        abstract fun onProfessionalModeClick()
        abstract fun onScanModeChanged(scanMode: PhoneShootSetting.ScanMode)

        open fun onCheckRangeChanged(show: Boolean) {}

    }
}
