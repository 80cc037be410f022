/*
 * Holds three project-info lists (artifacts, devices, logs) as observable LiveData, each exposed
 * read-only and replaced as a whole through its setter. The setters assign `value`, so they must
 * run on the main thread, and each call pushes the new list to active observers.
 */
package com.lansaren.dimensionplus.vmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.dimensionplus.model.VRProjectInfoArtifactModel
import com.lansaren.dimensionplus.model.VRProjectInfoDeviceModel
import com.lansaren.dimensionplus.model.VRProjectInfoLogModel

class VRProjectInfoVModel : ViewModel() {
    private val _updateArtifactData: MutableLiveData<List<VRProjectInfoArtifactModel>> by lazy { MutableLiveData() }
    /**
     * This is the same object as the private MutableLiveData, typed read-only so that observers
     * cannot post values themselves.
     */
    val updateArtifactData: LiveData<List<VRProjectInfoArtifactModel>> by lazy { _updateArtifactData }
    fun setArtifacts(data: List<VRProjectInfoArtifactModel>) {
        _updateArtifactData.value = data
    }

    private val _updateDeviceData: MutableLiveData<List<VRProjectInfoDeviceModel>> by lazy { MutableLiveData() }
    val updateDeviceData: LiveData<List<VRProjectInfoDeviceModel>> by lazy { _updateDeviceData }
    fun setDevices(data: List<VRProjectInfoDeviceModel>) {
        _updateDeviceData.value = data
    }

    private val _updateLogData: MutableLiveData<List<VRProjectInfoLogModel>> by lazy { MutableLiveData() }
    val updateLogData: LiveData<List<VRProjectInfoLogModel>> by lazy { _updateLogData }
    fun setLogs(data: List<VRProjectInfoLogModel>) {
        _updateLogData.value = data
    }
}
