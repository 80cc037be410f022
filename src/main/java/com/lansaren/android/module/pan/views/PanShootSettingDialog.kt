/*
 * Shows a full-screen dialog on the right side of the screen where the user switches countdown,
 * checkpoint range and HD shooting on or off, picks a 5, 10 or 15 second countdown, and can open a
 * settings mode screen. The chained setters for callback, capture mode and check range mode come
 * first, and setShootSetting comes last because it stores the settings object and calls show().
 * onContentViewCreated reads that object to set each switch icon and visibility. Each tap changes
 * the shared PanShootSetting in place, so the caller's object sees the change, then refreshes the
 * matching views and reports the new value to the callback if one is set.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.module.pan.R
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.RsDialog
import com.ellario.android.viewmodel.model.CaptureMode

class PanShootSettingDialog(context: Context) : RsDialog(context) {
    /**
     * Stays null until setShootSetting runs, and every handler writes to this same object.
     */
    private var shootSetting: PanShootSetting? = null
    private var callback: PanSettingCallback? = null
    private var captureMode: CaptureMode? = null
    /**
     * Defaults to false, which hides the check range row.
     */
    private var checkRangeMode: Boolean = false

    fun setCallback(callback: PanSettingCallback): PanShootSettingDialog {
        this.callback = callback
        return this
    }

    fun setCaptureMode(mode: CaptureMode): PanShootSettingDialog {
        captureMode = mode
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_shoot_setting
    }

    override fun getGravity(): Int {
        return Gravity.RIGHT
    }

    override fun onContentViewCreated(view: View) {
        // With no setting, nothing below runs, so no switch gets a listener.
        val setting = shootSetting ?: return
        findRequiredViewOf<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
        val countdown_choice_group = findRequiredViewOf<View>(R.id.group_countdown_choice)
        // The 5/10/15 second choices are shown only while the countdown is on.
        countdown_choice_group.visibility = if (setting.countDownEnable) View.VISIBLE else View.GONE


        val iv_countdown = findRequiredViewOf<ImageView>(R.id.sv_countdown)
        iv_countdown.setImageResource(getSwitchIconRes(setting.countDownEnable))
        iv_countdown.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Flips the flag first, so the icon, the choice group and the callback all see the
                // new value.
                setting.countDownEnable = !setting.countDownEnable
                iv_countdown.setImageResource(
                    getSwitchIconRes(setting.countDownEnable)
                )
                findRequiredViewOf<View>(R.id.group_countdown_choice).visibility =
                    if (setting.countDownEnable) View.VISIBLE else View.GONE
                if (callback != null) {
                    callback!!.onCountDownEnableChanged(setting.countDownEnable)
                }
            }
        })

        val checkRangeLayout = findRequiredViewOf<ViewGroup>(R.id.check_range)
        // Read only here, so setCheckRangeMode must be called before the view is created.
        checkRangeLayout.setVisibleOrGoneByFlag(checkRangeMode)
        //点位范围
        val ivCheckRange = findRequiredViewOf<ImageView>(R.id.sv_iv_check_range)
        ivCheckRange.setImageResource(getSwitchIconRes(setting.checkPointRange))
        ivCheckRange.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                setting.checkPointRange = !setting.checkPointRange
                ivCheckRange.setImageResource(getSwitchIconRes(setting.checkPointRange))
                if (callback != null) {
                    callback!!.onCheckPointRangeChanged(setting.checkPointRange)
                }
            }
        })

        val sv_hd = findRequiredViewOf<ImageView>(R.id.sv_hd)
        sv_hd.setImageResource(getSwitchIconRes(setting.hdShootEnable))
        sv_hd.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // When hdSettingEnable is false, a tap only shows a toast and hdShootEnable stays
                // as it was.
                if (!setting.hdSettingEnable){
                    ToastUtil.showShortMessage(context.getString(R.string.rs_text_hd_change_tip))
                    return
                }
                setting.hdShootEnable = !setting.hdShootEnable
                sv_hd.setImageResource(getSwitchIconRes(setting.hdShootEnable))
                if (callback != null) {
                    callback!!.onHdShootChanged(setting.hdShootEnable)
                }
                // Redraws the HD group and its cover after the toggle.
                updateHdSettingView(setting)
            }
        })
        val tv5s = findRequiredViewOf<TextView>(R.id.tv_5s)
        val tv10s = findRequiredViewOf<TextView>(R.id.tv_10s)
        val tv15s = findRequiredViewOf<TextView>(R.id.tv_15s)
        // One label is selected for a value of 5, 10 or 15. For example, a value of 10 selects
        // only tv10s. Any other value leaves all three unselected.
        tv5s.isSelected = setting.countDownTime == 5
        // Uses a plain listener rather than SafeClickListener. Each handler recomputes all three
        // labels so that the previous choice is cleared.
        tv5s.setOnClickListener {
            setting.countDownTime = 5
            tv5s.isSelected = setting.countDownTime == 5
            tv10s.isSelected = setting.countDownTime == 10
            tv15s.isSelected = setting.countDownTime == 15
            if (callback != null) {
                callback!!.onCountDownTimeChanged(setting.countDownTime)
            }
        }
        tv10s.isSelected = setting.countDownTime == 10
        tv10s.setOnClickListener {
            setting.countDownTime = 10
            tv5s.isSelected = setting.countDownTime == 5
            tv10s.isSelected = setting.countDownTime == 10
            tv15s.isSelected = setting.countDownTime == 15
            if (callback != null) {
                callback!!.onCountDownTimeChanged(setting.countDownTime)
            }
        }
        tv15s.isSelected = setting.countDownTime == 15
        tv15s.setOnClickListener {
            setting.countDownTime = 15
            tv5s.isSelected = setting.countDownTime == 5
            tv10s.isSelected = setting.countDownTime == 10
            tv15s.isSelected = setting.countDownTime == 15
            if (callback != null) {
                callback!!.onCountDownTimeChanged(setting.countDownTime)
            }
        }

        // Shows the enum constant's name as it stands. Left unchanged if no capture mode was set.
        captureMode?.let { findRequiredViewOf<TextView>(R.id.tv_desc).text = it.name }

        shootSetting?.apply {
            // The settings mode entry is shown only when professionalModeEnable is true.
            findRequiredViewOf<View>(R.id.settingModeLayout).setVisibleOrGoneByFlag(professionalModeEnable)
        }
        // Notifies the callback before dismissing, so the callback runs while the dialog is still
        // showing.
        findRequiredViewOf<View>(R.id.settingModeLayout).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.onSettingModeClick()
                dismiss()
            }
        })

        // Applies the starting HD state once, after all the switches are wired.
        updateHdSettingView(setting)

    }

    /**
     * Sets the window to full screen and uses layout flags so the content can extend under the
     * status bar.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        //设置全屏
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //设置状态栏为沉浸式
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }


    /**
     * Maps a flag to the on or off drawable. Every switch in this dialog uses it.
     */
    fun getSwitchIconRes(check: Boolean): Int {
        return if (check) R.drawable.base_ic_switch_on else R.drawable.base_ic_switch_off
    }

    /**
     * Also shows the dialog, so call it after the other setters.
     */
    fun setShootSetting(shootSetting: PanShootSetting) {
        this.shootSetting = shootSetting
        show()
    }

    fun setCheckRangeMode(checkRangeMode: Boolean): PanShootSettingDialog {
        this.checkRangeMode = checkRangeMode
        return this
    }

    /**
     * The HD group is shown only when hasHDShoot is true. Inside it, the cover gets the first
     * color when HD can't be changed and a fully transparent color otherwise.
     */
    private fun updateHdSettingView(setting: PanShootSetting){
        if (setting.hasHDShoot) {
            findRequiredViewOf<View>(R.id.group_hdSetting).visibility = View.VISIBLE

            val sv_hd = findRequiredViewOf<ImageView>(R.id.sv_hd)
            val ivHDCover = findRequiredViewOf<View>(R.id.iv_hd_cover)
            if (!setting.hdSettingEnable) {
                ivHDCover.setBackgroundColor(Color.parseColor("#B2FFFFFF"))
            } else {
                ivHDCover.setBackgroundColor(Color.parseColor("#00FFFFFF"))
            }
        } else {
            findRequiredViewOf<View>(R.id.group_hdSetting).visibility = View.GONE
        }
    }

    /**
     * Only onCountDownTimeChanged must be overridden. The other methods do nothing by default.
     */
    abstract class PanSettingCallback {
        open fun onCountDownEnableChanged(enable: Boolean) {}
        abstract fun onCountDownTimeChanged(value: Int)
        open fun onSettingModeClick(){}
        open fun onHdShootChanged(enable: Boolean){}
        open fun onCheckPointRangeChanged(enable: Boolean){}
    }
}
