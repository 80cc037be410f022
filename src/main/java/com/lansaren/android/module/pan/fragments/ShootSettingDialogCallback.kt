/*
 * Handles the PAN settings dialog events. It pushes the PanShootSetting back to the view model,
 * updates project or capture preferences, and posts a click-tracking map to
 * panShootSettingClickAction. The callback holds the same PanShootSetting instance that
 * ShootSettingDialogAction hands to the dialog. Each toggle sends click_name, page_type and
 * action_type, with action_type 1 for on and 0 for off.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.views.PanShootSettingDialog
import com.lansaren.android.utils.ToastUtil

class ShootSettingDialogCallback(
    private val frag: BaseShootFrag,
    private val setting: PanShootSetting
) : PanShootSettingDialog.PanSettingCallback() {

    override fun onCountDownEnableChanged(isChecked: Boolean) {
        super.onCountDownEnableChanged(isChecked)
        frag.commonShootVModel.updatePanShootSetting(setting) // 更新全局设置
        // The countdown toggle sends click_name 3 and page_type 2. For example, switching it off
        // posts click_name 3, page_type 2, action_type 0.
        val params = mutableMapOf<String, Int>()
        params["click_name"] = 3
        params["page_type"] = 2
        if (isChecked) {
            params["action_type"] = 1 //开关是否打开  0关闭  1开启
        } else {
            params["action_type"] = 0
        }
        // postValue can be called from any thread; LiveData delivers the map to observers on the
        // main thread.
        frag.commonShootVModel.panShootSettingClickAction.postValue(params)
    }

    /**
     * Only the setting is pushed here. No tracking map is posted, and super is not called.
     */
    override fun onCountDownTimeChanged(timeChecked: Int) {
        frag.commonShootVModel.updatePanShootSetting(setting) // 更新全局设置
    }

    override fun onHdShootChanged(isChecked: Boolean) {
        super.onHdShootChanged(isChecked)
        frag.commonShootVModel.updatePanShootSetting(setting) // 更新全局设置

        // The HD flag is also written to the project data, separately from the global setting
        // pushed above.
        frag.projectDataModel.setHdShootEnable(isChecked)

        if (isChecked) {
            // 开启时提示
            ToastUtil.showShortMessage(frag.getString(R.string.rs_text_hd_tip))
        }
        val params = mutableMapOf<String, Int>()
        // The HD toggle sends click_name 5 with the same page_type 2 as the countdown toggle.
        params["click_name"] = 5
        params["page_type"] = 2
        if (isChecked) {
            params["action_type"] = 1  //开关是否打开  0关闭  1开启
        } else {
            params["action_type"] = 0
        }
        frag.commonShootVModel.panShootSettingClickAction.postValue(params)
    }

    override fun onSettingModeClick() {
        // Capture mode handling is left entirely to cyclopsShootViewModel, and no tracking map is
        // posted.
        frag.cyclopsShootViewModel.onCaptureModeClick(
            frag.requireContext(),
            frag.deviceType
        )
    }

    override fun onCheckPointRangeChanged(isChecked: Boolean) {
        // The range check is saved per device type through cyclopsShootViewModel, not through
        // updatePanShootSetting.
        frag.cyclopsShootViewModel.saveRangeCheck(frag.deviceType, isChecked) // 更新覆盖范围设置
        val params = mutableMapOf<String, Int>()
        params["click_name"] = 7
        // Unlike the other toggles, this event uses page_type 1, and click_name 7 identifies the
        // range toggle.
        params["page_type"] = 1
        if (isChecked) {
            params["action_type"] = 1
        } else {
            params["action_type"] = 0
        }
        frag.commonShootVModel.panShootSettingClickAction.postValue(params)
    }
}
