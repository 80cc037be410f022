/*
 * Routes phone shoot setting dialog events to the shoot fragment's view models. A scan mode change
 * posts a numeric click pair and then pushes the captured setting object; a range check change
 * saves the flag for the device type and posts a click-action map.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.PhoneShootSetting
import com.lansaren.android.module.pan.views.PhoneShootSettingDialog

internal class BaseShootFragPhoneCallback(
    private val frag: BaseShootFrag,
    private val setting: PhoneShootSetting
) : PhoneShootSettingDialog.PhoneSettingCallback() {
    override fun onProfessionalModeClick() {
        frag.cyclopsShootViewModel.onCaptureModeClick(frag.requireContext(), frag.deviceType)
    }
    
    override fun onScanModeChanged(scanMode: PhoneShootSetting.ScanMode) {
        // QUICK_SCAN maps to 1 and any other scan mode to 2, and the pair is sent as (mode, 2),
        // for example (1, 2) for a quick scan.
        val mode = if (scanMode == PhoneShootSetting.ScanMode.QUICK_SCAN) 1
        else 2
        frag.commonShootVModel.postPhoneShootScanModeClick(mode to 2)
        frag.commonShootVModel.updatePhoneShootSetting(setting)
    }
    
    override fun onCheckRangeChanged(checked: Boolean) {
        frag.cyclopsShootViewModel.saveRangeCheck(frag.deviceType, checked)
        // action_type records the new state as 1 or 0 next to the fixed click_name 7 and page_type
        // 1.
        frag.commonShootVModel.panShootSettingClickAction.postValue(
                mutableMapOf(
                        "click_name" to 7,
                        "page_type" to 1,
                        "action_type" to if (checked) 1 else 0
                )
        )
    }
}
