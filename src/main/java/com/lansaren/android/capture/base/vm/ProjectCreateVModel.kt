/*
 * Fetches credit-charge details for project processing on GALOIS and POINCARE devices and
 * publishes them as live data. The project id, scan lists and device type come from a
 * ProjectDataModel that a reflective factory builds and binds to this view model's store. A charge
 * request runs a background call and posts its result, or null, to the live data. A network
 * callback registered in onViewModelAvailable and removed in onDestroy repeats the request
 * whenever the connection returns.
 */
package com.lansaren.android.capture.base.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CreditConsume
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectScan
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.net.NetWorkMonitor
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.ProjectDataModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProjectCreateVModel(moduleScope: ModuleScope) :
    RsViewModel(moduleScope) {

    // Created by reflection with this module scope, then bound to this view model's store
    private val dataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { storeByLazy().value },
        {
            object : ViewModelProvider.Factory {
                /**
                 * The model class must offer a public constructor taking ModuleScope and a public
                 * bindStore(ViewModelStore) method; the store is bound before the instance is
                 * returned, so the caller never receives an unbound model.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val model: ViewModel
                    try {
                        model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@ProjectCreateVModel.moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, storeByLazy().value)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of " + modelClass, e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of " + modelClass, e)
                    }
                    @Suppress("UNCHECKED_CAST")
                    return model as T
                }
            }
        }
    )

    // 深合成体验扣费详情（GALOIS 和 POINCARE）
    private val _creditConsumeResult: RsMutableLiveData<CreditConsume> by lazy { RsMutableLiveData() }
    /**
     * Read-only view of the same live data; observers get null when a request yields no usable
     * detail.
     */
    val creditConsume: RsLiveData<CreditConsume> by lazy { _creditConsumeResult }

    /**
     * 【深合成】【深合成Pro】 体验额度扣费
     */
    fun requestProcessCreditsCharge(type: DeviceType) {
        // Every device type other than GALOIS and POINCARE returns here without any request or
        // live-data update, so observers keep the previous value.
        if (when (type) {
                DeviceType.GALOIS, DeviceType.POINCARE -> false
                else -> true
            }
        ) return
        // Without process permission nothing is posted either, so the old value also stays.
        if (!CaptureGlobal.hasProcessPermission(type)) {
            RsLog.I("GaloisProcessCreditsCharge ProjectCreateVModel no permission")
            return
        }

        /* 扣费详情 */
        launchCoroutine {
            // The request runs on the Default dispatcher, and takeIf turns a response without
            // textDetails into null. For example, a response whose textDetails is null ends up as
            // a null value for observers.
            val creditConsume: CreditConsume? = withContext(Dispatchers.Default) {
                /* 抵扣接口请求 */
                var projectId = dataModel.projectId.ifEmpty { "" }

                // The device type is sent as its numeric value in string form, and dynamic scans
                // are reduced to their scan id and shoot time.
                CaptureGlobal.requestCreditConsume(
                    projectId,
                    dataModel.getScanModels().map { it.scanId },
                    type.value.toString(),
                    dataModel.getDynamicScanModels()
                        .map { ProjectScan(it.scanId, it.shootTime) })

            }?.takeIf { it.textDetails != null }
            when {
                // Null is posted explicitly, so observers can clear any earlier details.
                creditConsume == null -> {
                    _creditConsumeResult.setValue(null)
                }
                else -> {
                    _creditConsumeResult.setValue(creditConsume)
                }
            }
        }


    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // This registration pairs with the unregister in onDestroy, so the callback lives only as
        // long as the view model.
        NetWorkMonitor.registerCallback(networkCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        NetWorkMonitor.unregisterCallback(networkCallback)
    }

    /**
     * Only reconnect events trigger a request. The device type is read from the data model when
     * the callback fires, and the type and permission checks still apply.
     */
    private val networkCallback = NetWorkMonitor.Callback { isConnected ->
        if (isConnected) requestProcessCreditsCharge(dataModel.deviceType)
    }
}
