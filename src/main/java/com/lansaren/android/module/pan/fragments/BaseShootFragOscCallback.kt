/*
 * Forwards OSC shoot setting dialog events to the shoot fragment's two view models. The four
 * value-change callbacks ignore their argument and pass the setting object captured at
 * construction to updateOscShootSetting, so what gets sent is whatever that object holds when the
 * callback runs. The range check toggle instead saves the flag for the device type and posts a
 * click-action map.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.OscShootSetting
import com.lansaren.android.module.pan.views.OscShootSettingDialog

internal class BaseShootFragOscCallback(
    private val frag: BaseShootFrag,
    private val setting: OscShootSetting
) : OscShootSettingDialog.OscSettingCallback() {
    /**
     * Capture mode handling uses the fragment's context and device type, so the fragment must be
     * attached when this fires.
     */
    override fun onSettingModeClick() {
        with(frag.cyclopsShootViewModel) {
            onCaptureModeClick(frag.requireContext(), frag.deviceType)
        }
    }
    
    override fun onCountDownEnableChanged(checked: Boolean) {
        with(frag.commonShootVModel) { updateOscShootSetting(setting) }
    }
    
    override fun onClearCameraPhotoChanged(checked: Boolean) {
        with(frag.commonShootVModel) { updateOscShootSetting(setting) }
    }
    
    override fun onExposeLevelChanged(level: OscShootSetting.ExposeLevel) {
        with(frag.commonShootVModel) { updateOscShootSetting(setting) }
    }
    
    override fun onCountDownTimeChanged(second: Int) {
        with(frag.commonShootVModel) { updateOscShootSetting(setting) }
    }
    
    override fun onCheckRangeChanged(checked: Boolean) {
        frag.cyclopsShootViewModel.saveRangeCheck(frag.deviceType, checked)
        // click_name 7 and page_type 1 are fixed; action_type is 1 when checked and 0 otherwise,
        // so unchecking posts action_type 0.
        frag.commonShootVModel.panShootSettingClickAction.postValue(
                mutableMapOf(
                        "click_name" to 7,
                        "page_type" to 1,
                        "action_type" to if (checked) 1 else 0
                )
        )
    }
}
