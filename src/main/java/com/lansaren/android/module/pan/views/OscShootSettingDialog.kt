/*
 * Shows a bottom-anchored, full-screen settings dialog that edits an OscShootSetting object in
 * place and reports each change through an OscSettingCallback. Callers chain setCaptureMode,
 * setClearCameraLayoutVisible, setCheckRangeVisible and setSettingCallback, then call
 * setOscShootSetting, which stores the setting and calls show2. When the base class invokes
 * onContentViewCreated, it reads these fields once to set switch icons, the countdown and exposure
 * selections, and which optional rows are visible. It also wires click handlers that change the
 * setting, refresh the views and then notify the callback. Options changed after the content view
 * is built are not applied again here.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.model.OscShootSetting
import com.lansaren.android.module.pan.R
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.RsDialog
import com.ellario.android.viewmodel.model.CaptureMode

class OscShootSettingDialog(context: Context) : RsDialog(context) {

    /**
     * Returns this for chaining. If no callback is set, taps still change the setting and the
     * views, but the ?. calls notify nobody.
     */
    fun setSettingCallback(settingCallback: OscSettingCallback): OscShootSettingDialog {
        this.settingCallback = settingCallback
        return this
    }

    /**
     * Stays null until setOscShootSetting runs; because the handlers change this object itself,
     * the caller sees every edit on its own reference.
     */
    private var oscShootSetting: OscShootSetting? = null
    private var settingCallback: OscSettingCallback? = null
    /**
     * Read only in onContentViewCreated; the default false hides the clear-photo row.
     */
    private var showClearCameraLayout = false
    private var captureMode: CaptureMode? = null

    fun setCaptureMode(captureMode: CaptureMode): OscShootSettingDialog {
        this.captureMode = captureMode
        return this
    }

    /**
     * Shared by the countdown, clear-photo and check-range switches, so an icon always mirrors the
     * boolean it was built from.
     */
    private fun getSwitchIconRes(boolean: Boolean): Int {
        return if (boolean) {
            R.drawable.base_ic_switch_on
        } else {
            R.drawable.base_ic_switch_off
        }
    }

    fun setClearCameraLayoutVisible(visible: Boolean): OscShootSettingDialog {
        showClearCameraLayout = visible
        return this
    }

    /**
     * Not chainable and calls show2 at once, so the other setters must be called before it to
     * affect the built view.
     */
    fun setOscShootSetting(oscShootSetting: OscShootSetting) {
        this.oscShootSetting = oscShootSetting
        show2()
    }

    override fun getDimAmount(): Float {
        return super.getDimAmount()
    }

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_shoot_setting_osc
    }

    /**
     * Only decides whether the check_range row is shown; svCheckRange gets its icon and listener
     * either way.
     */
    private var checkRangeVisible: Boolean = false
    fun setCheckRangeVisible(visible: Boolean):OscShootSettingDialog {
        this.checkRangeVisible = visible
        return this
    }

    override fun onContentViewCreated(view: View) {
        // With no setting, nothing is wired, not even the close button; the local copy lets every
        // listener below capture the same non-null object.
        if (oscShootSetting == null) return
        val setting = oscShootSetting!!
        findRequiredViewOf<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })

        //enable
        findRequiredViewOf<View>(R.id.group_countdown_choice).visibility =
            if (setting.countDownEnable) View.VISIBLE else View.GONE
        // The toggle flips countDownEnable, then swaps the icon, shows or hides the time choices,
        // and passes the new value, e.g. true becomes false, off icon, group gone,
        // callback(false).
        val svCountDown = findRequiredViewOf<ImageView>(R.id.sv_countdown)
        svCountDown.setImageResource(getSwitchIconRes(setting.countDownEnable))
        svCountDown.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                setting.countDownEnable = !setting.countDownEnable
                svCountDown.setImageResource(getSwitchIconRes(setting.countDownEnable))
                findRequiredViewOf<View>(R.id.group_countdown_choice).visibility =
                    if (setting.countDownEnable) View.VISIBLE else View.GONE
                settingCallback?.onCountDownEnableChanged(setting.countDownEnable)
            }
        })

        //time
        val countDown5sTv = findRequiredViewOf<TextView>(R.id.tv_5s)
        val countDown10sTv = findRequiredViewOf<TextView>(R.id.tv_10s)
        val countDown15sTv = findRequiredViewOf<TextView>(R.id.tv_15s)
        // The three labels act as a radio group: each click stores its time and recomputes all
        // three flags from the stored value, so exactly one is selected afterwards; a stored time
        // such as 7 leaves none selected until a tap.
        countDown5sTv.isSelected = setting.countDownTime == 5
        // These use a plain click listener, so tapping the already selected option calls
        // onCountDownTimeChanged again with the same value.
        countDown5sTv.setOnClickListener {
            setting.countDownTime = 5
            countDown5sTv.isSelected = setting.countDownTime == 5
            countDown10sTv.isSelected = setting.countDownTime == 10
            countDown15sTv.isSelected = setting.countDownTime == 15
            settingCallback?.onCountDownTimeChanged(5)
        }
        countDown10sTv.isSelected = setting.countDownTime == 10
        countDown10sTv.setOnClickListener {
            setting.countDownTime = 10
            countDown5sTv.isSelected = setting.countDownTime == 5
            countDown10sTv.isSelected = setting.countDownTime == 10
            countDown15sTv.isSelected = setting.countDownTime == 15
            settingCallback?.onCountDownTimeChanged(10)
        }
        countDown15sTv.isSelected = setting.countDownTime == 15
        countDown15sTv.setOnClickListener {
            setting.countDownTime = 15
            countDown5sTv.isSelected = setting.countDownTime == 5
            countDown10sTv.isSelected = setting.countDownTime == 10
            countDown15sTv.isSelected = setting.countDownTime == 15
            settingCallback?.onCountDownTimeChanged(15)
        }

        //expose
        val exposeDarkTv = findRequiredViewOf<TextView>(R.id.tv_dark)
        val exposeNormalTv = findRequiredViewOf<TextView>(R.id.tv_normal)
        val exposeLightTv = findRequiredViewOf<TextView>(R.id.tv_light)
        // Exposure uses the same pattern as the countdown times: store the level, reselect all
        // three labels from it, then report the level that was tapped.
        exposeDarkTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.DARK
        exposeDarkTv.setOnClickListener {
            setting.exposeLevel = OscShootSetting.ExposeLevel.DARK
            exposeDarkTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.DARK
            exposeNormalTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.NORMAL
            exposeLightTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.LIGHT
            settingCallback?.onExposeLevelChanged(OscShootSetting.ExposeLevel.DARK)
        }
        exposeNormalTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.NORMAL
        exposeNormalTv.setOnClickListener {
            setting.exposeLevel = OscShootSetting.ExposeLevel.NORMAL
            exposeNormalTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.NORMAL
            exposeDarkTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.DARK
            exposeLightTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.LIGHT
            settingCallback?.onExposeLevelChanged(OscShootSetting.ExposeLevel.NORMAL)
        }
        exposeLightTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.LIGHT
        exposeLightTv.setOnClickListener {
            setting.exposeLevel = OscShootSetting.ExposeLevel.LIGHT
            exposeLightTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.LIGHT
            exposeDarkTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.DARK
            exposeNormalTv.isSelected = setting.exposeLevel == OscShootSetting.ExposeLevel.NORMAL
            settingCallback?.onExposeLevelChanged(OscShootSetting.ExposeLevel.LIGHT)
        }

        val svClearCameraPhoto = findRequiredViewOf<ImageView>(R.id.sv_clear_camera_photo)
        svClearCameraPhoto.setImageResource(getSwitchIconRes(setting.clearCameraPhotoEnable))
        // After flipping the flag, a toast names the new state before the icon changes and the
        // callback receives the new value.
        svClearCameraPhoto.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                setting.clearCameraPhotoEnable = !setting.clearCameraPhotoEnable
                if (setting.clearCameraPhotoEnable) {
                    ToastUtil.showShortMessage(context.getString(R.string.rs_text_camera_delete_photo))
                } else {
                    ToastUtil.showShortMessage(context.getString(R.string.rs_text_camera_not_delete_photo))
                }
                svClearCameraPhoto.setImageResource(getSwitchIconRes(setting.clearCameraPhotoEnable))
                settingCallback?.onClearCameraPhotoChanged(setting.clearCameraPhotoEnable)
            }
        })

        val svCheckRange = findRequiredViewOf<ImageView>(R.id.sv_iv_check_range)
        // setVisibleOrGoneByFlag is given checkRangeVisible, not the setting, so the row can be
        // hidden while checkPointRange is true.
        findRequiredViewOf<ViewGroup>(R.id.check_range).setVisibleOrGoneByFlag(checkRangeVisible)
        svCheckRange.setImageResource(getSwitchIconRes(setting.checkPointRange))
        svCheckRange.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                setting.checkPointRange = !setting.checkPointRange
                svCheckRange.setImageResource(getSwitchIconRes(setting.checkPointRange))
                settingCallback?.onCheckRangeChanged(setting.checkPointRange)
            }
        })


        // Row visibility depends only on showClearCameraLayout; its switch was already wired above
        // whether or not the row is shown.
        val layoutClearCameraPhoto = findRequiredViewOf<View>(R.id.layout_clear_camera_photo)
        if (showClearCameraLayout) {
            showView(layoutClearCameraPhoto)
        } else {
            setViewGone(layoutClearCameraPhoto)
        }

        // With no capture mode set, tv_desc keeps whatever text the layout gives it.
        captureMode?.let {
            findRequiredViewOf<TextView>(R.id.tv_desc).text = it.name
        }
        // professionalModeEnable decides whether the settings-mode entry appears; its listener
        // below is attached even when it is hidden.
        oscShootSetting?.let {
            val enable = it.professionalModeEnable
            findRequiredViewOf<View>(R.id.settingModeLayout).setVisibleOrGoneByFlag(enable)
        }
        // The callback runs before dismiss2, so the handler is called while the dialog is still
        // open.
        findRequiredViewOf<View>(R.id.settingModeLayout).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                settingCallback?.onSettingModeClick()
                dismiss2()
            }
        })
    }

    /**
     * The base setup runs first, then the window is made full-screen and its content is laid out
     * as if the status bar were hidden, with stable insets.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Implementers must provide the four abstract handlers; onCountDownEnableChanged and
     * onCheckRangeChanged default to doing nothing.
     */
    abstract class OscSettingCallback {
        open fun onCountDownEnableChanged(enable: Boolean) {}
        open fun onCheckRangeChanged(enable: Boolean) {}
        abstract fun onCountDownTimeChanged(time: Int)
        abstract fun onExposeLevelChanged(exposeLevel: OscShootSetting.ExposeLevel)
        abstract fun onClearCameraPhotoChanged(enable: Boolean)
        abstract fun onSettingModeClick()
    }
}
