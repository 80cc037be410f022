/*
 * Loads a project's processing-failure info and publishes it as a ProcessFailedModel, then checks
 * scan ids against that model's error list to emit selection events. The model in
 * onProcessFailedInfo is shared state: init must run first. Until it has published a value,
 * selectFailedScans and selectScan find no match and return false.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProcessFailedInfo
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.toDeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.ellario.android.viewmodel.model.ProcessFailedModel

class ProcessFailedVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Only init writes this, and only for a DeleteScanInfo result. Any other result kind leaves it
     * unset.
     */
    private val _onProcessFailedInfo by lazy { MutableLiveData<ProcessFailedModel>() }
    val onProcessFailedInfo: LiveData<ProcessFailedModel> by lazy { _onProcessFailedInfo }

    private val _onScanSelected by lazy { MutableLiveData<String>() }
    val onScanSelected: LiveData<String> by lazy { _onScanSelected }

    private val _onGenerateWithExceptionScanIds by lazy { MutableLiveData<List<String>>() }
    val onGenerateWithExceptionScanIds: LiveData<List<String>> by lazy { _onGenerateWithExceptionScanIds }

    var deviceType: DeviceType? = null
        private set

    fun init(projectModel: ProjectModel) {
        runLoggedSafely {
            val info = CaptureGlobal.getProcessFailedInfo(projectModel)
            if (info != null) {
                RsLog.logDefault("项目处理失败信息：$info")
                // Other ProcessFailedInfo kinds are only logged, so later selections see no error
                // ids.
                if (info is ProcessFailedInfo.DeleteScanInfo) {
                    _onProcessFailedInfo
                        .setValue(
                            ProcessFailedModel(
                                msg = info.msg,
                                errorScanIds = info.scanIds,
                                info = info
                            )
                        )
                }
            }
        }
        // This line sits outside the runLoggedSafely block, so deviceType is assigned even when no
        // failure info is published.
        deviceType = projectModel.device_type.toDeviceType()
    }

    /**
     * 选择异常扫描
     */
    fun selectFailedScans(projectModel: ProjectModel): Boolean {
        // The ids keep the order of projectModel.scanModels, not the error list. For example,
        // scans [a, b, c] with error ids [c, a] give [a, c].
        val selectScanIds = mutableListOf<String>()
        // 根据 项目下所有扫描id，获取处理失败信息中的数据
        projectModel.scanModels.forEach {
            // Blank scan ids are skipped. A missing model makes contains compare as not true, so
            // nothing is added.
            if (it.scanId.isNotEmpty() && onProcessFailedInfo.value?.errorScanIds?.contains(it.scanId) == true) {
                selectScanIds.add(it.scanId)
            }
        }

        // 如果异常扫描不为空
        if (selectScanIds.isNotEmpty()) {
            // 支持未在主线程中调用
            _onGenerateWithExceptionScanIds.postValue(selectScanIds)
            return true
        }
        return false
    }

    /**
     * 选择扫描
     */
    fun selectScan(scanId: String): Boolean {
        // 扫描是否在处理失败的扫描列表中
        val scanIdNone = onProcessFailedInfo.value?.errorScanIds?.contains(scanId) == true
        // This is true only when a model was published and its error list holds scanId.
        if (scanIdNone) {
            // 支持未在主线程中调用
            _onScanSelected.postValue(scanId)
            return true
        }
        return false
    }
}
