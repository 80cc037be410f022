/*
 * Holds device guide state as LiveData, each private mutable value exposed read-only and changed
 * through the setter methods, plus a plain deviceCode string and a set of supported device types
 * that callers fill directly.
 */
package com.lansaren.dimensionplus.vmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.android.model.DeviceType
import com.lansaren.dimensionplus.model.IdentityModel

class DeviceGuideVModel : ViewModel() {
    /**
     * Not observable; changes to this set notify no one.
     */
    val supportDeviceSet by lazy { mutableSetOf<DeviceType>() }
    private val _choseDeviceType by lazy { MutableLiveData<DeviceType?>() }
    val choseDeviceType: LiveData<DeviceType?> by lazy { _choseDeviceType }
    fun setChoseDeviceType(type: DeviceType?) {
        _choseDeviceType.value = type
    }

    //自己的身份
    private val _choseIdentity by lazy { MutableLiveData<IdentityModel?>() }
    val choseIdentity: LiveData<IdentityModel?> by lazy { _choseIdentity }
    fun setChoseIdentity(model: IdentityModel?) {
        _choseIdentity.value = model
    }

    //    设备码
    var deviceCode: String? = null

    // 切换设备
    private val _changeDeviceAction by lazy { MutableLiveData<Boolean>() }
    val changeDeviceAction: LiveData<Boolean> by lazy { _changeDeviceAction }

    //完成手机端的引导
    private val _finishPhoneGuideAction by lazy { MutableLiveData<Boolean>() }
    val finishPhoneGuideAction: LiveData<Boolean> by lazy { _finishPhoneGuideAction }
    /**
     * Active observers receive true and then false at once, while an observer that starts later
     * sees only false, so true acts as a one-shot signal.
     */
    fun triggerFinishPhoneGuide() {
        _finishPhoneGuideAction.value = true
        _finishPhoneGuideAction.value = false
    }

    // 连接状态
    private val _connectStatus by lazy { MutableLiveData<Boolean>() }
    val connectStatus: LiveData<Boolean> by lazy { _connectStatus }
    fun setConnectStatus(connected: Boolean) {
        _connectStatus.value = connected
    }

}
