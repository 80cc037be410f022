/*
 * Holds the shooting settings for the GALOIS device type: each setter saves its value with SPUtils
 * under settingsName or through RsSettings, then posts it to an RsMutableLiveData that observers
 * read through the RsLiveData getters. Three child view models (project data, common shoot, dig)
 * are each created on first use in their own lazily made ViewModelStore. The factory builds each
 * one by reflection and binds it back to that store. initSettings loads the saved values and must
 * run before getCurrentCaptureMode, which has no fallback. trackSettingClick gathers project and
 * connection details into JSON and sends them through DigVModel.
 */
package com.ellario.android.viewmodel

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.logMessageSecond
import com.lansaren.android.RsSettings
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.CaptureRangeModelSetting
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SPUtils
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.ellario.android.viewmodel.model.CaptureMode
import org.json.JSONObject

/**
 * Child models and LiveData holders are all lazy, so nothing is built until a getter or
 * initSettings first touches them.
 */
class GaloisShootSettingModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    val settingsName = "galois_settings"
    /**
     * Store that holds projectDataModel; the factory below passes this same store to the new
     * instance's bindStore.
     */
    private val projectStoreLazy = storeByLazy()

    private val projectDataModel: Lazy<ProjectDataModel> = ViewModelLazy(ProjectDataModel::class, storeProducer = { projectStoreLazy.value }, factoryProducer = {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    // modelClass must have a public constructor that takes a ModuleScope, and it
                    // receives the scope this model was built with.
                    val instance = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)

                    // modelClass must also declare a public bindStore(ViewModelStore); it is
                    // handed the store that will hold the instance.
                    val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    bindStoreMethod?.invoke(instance, projectStoreLazy.value)
                    return instance
                } catch (e: InstantiationException) {
                    // Only these two reflection failures are wrapped in a RuntimeException; any
                    // other exception from the reflective calls passes through unchanged.
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })


    private val commonStoreLazy = storeByLazy()
    /**
     * Same reflective factory as projectDataModel, but it builds and binds through
     * commonStoreLazy.
     */
    private val commonShootModel: Lazy<CommonShootVModel> = ViewModelLazy(CommonShootVModel::class, storeProducer = { commonStoreLazy.value }, factoryProducer = {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val instance = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)

                    val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    bindStoreMethod?.invoke(instance, commonStoreLazy.value)
                    return instance
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })


    private val digStoreLazy = storeByLazy()
    /**
     * Same reflective factory again, bound to digStoreLazy; trackSettingClick is its only user
     * here.
     */
    private val digVModel: Lazy<DigVModel> = ViewModelLazy(DigVModel::class, storeProducer = { digStoreLazy.value }, factoryProducer = {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val instance = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)

                    val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    bindStoreMethod?.invoke(instance, digStoreLazy.value)
                    return instance
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })

    /**
     * The first call creates the model and its store; later calls return the same instance.
     */
    fun getProjectDataModel(): ProjectDataModel = projectDataModel.value

    fun getCommonShootModel(): CommonShootVModel = commonShootModel.value

    fun getDigVModel(): DigVModel = digVModel.value


    private val autoAlignMutable: Lazy<RsMutableLiveData<Boolean>> = lazy {
        RsMutableLiveData()
    }

    /**
     * Resolves to the very object in autoAlignMutable, so reads through either field see the same
     * value.
     */
    internal val autoAlignLive: Lazy<RsMutableLiveData<Boolean>> = lazy {
        autoAlignMutable.value
    }

    private val adsorbAlignMutable: Lazy<RsMutableLiveData<Boolean>> = lazy {
        RsMutableLiveData()
    }

    private val adsorbAlignLive: Lazy<RsMutableLiveData<Boolean>> = lazy {
        adsorbAlignMutable.value
    }

    private val walkingMutable: Lazy<RsMutableLiveData<Int>> = lazy {
        RsMutableLiveData()
    }

    private val walkingLive: Lazy<RsMutableLiveData<Int>> = lazy {
        walkingMutable.value
    }

    private val captureModeMutable: Lazy<RsMutableLiveData<CaptureMode>> = lazy {
        RsMutableLiveData()
    }

    private val captureModeLive: Lazy<RsMutableLiveData<CaptureMode>> = lazy {
        captureModeMutable.value
    }

    private val scanCheckRangeMutable: Lazy<RsMutableLiveData<Boolean>> = lazy {
        RsMutableLiveData<Boolean>()
    }

    private val scanCheckRangeLive: Lazy<RsMutableLiveData<Boolean>> = lazy {
        scanCheckRangeMutable.value
    }

    /**
     * The pair comes straight from CaptureGlobal.getCaptureRange; the setting half may be null.
     */
    private val scanCheckRangeConfigMutable: Lazy<RsMutableLiveData<Pair<Boolean, CaptureRangeModelSetting?>>> = lazy {
        RsMutableLiveData<Pair<Boolean, CaptureRangeModelSetting?>>()
    }

    private val scanCheckRangeConfigLive: Lazy<RsMutableLiveData<Pair<Boolean, CaptureRangeModelSetting?>>> = lazy {
        scanCheckRangeConfigMutable.value
    }

    fun getAutoAlign(): RsLiveData<Boolean> = autoAlignLive.value

    fun getCaptureMode(): RsLiveData<CaptureMode> = captureModeLive.value

    fun getScanCheckRangeEnabled(): RsLiveData<Boolean> = scanCheckRangeLive.value

    fun getScanCheckRangeConfig(): RsLiveData<Pair<Boolean, CaptureRangeModelSetting?>> = scanCheckRangeConfigLive.value

    fun getWalkingData(): RsLiveData<Int> = walkingLive.value

    //是否自动拼接
    fun isAutoAlign(): Boolean {
        // No value posted yet gives null, which counts as false.
        val value = autoAlignLive.value.value
        return value == true
    }

    //是否吸附对齐
    fun isAdsorbAlign(): Boolean {
        // Reads the mutable holder directly, which is the same object adsorbAlignLive returns.
        val value = adsorbAlignMutable.value.value
        return value == true
    }

    /**
     * Set only by initSettings from CaptureGlobal.hasPendingUpload and false until then.
     */
    private var captureEnabled: Boolean = false

    fun isCaptureEnabled(): Boolean {
        return captureEnabled
    }

    //是否专业模式
    fun isProfessionalMode(): Boolean {
        // The null-safe call returns false when no mode has been posted yet.
        return captureModeLive.value.value?.id == "2"
    }

    fun initSettings() {
        runLoggedSafely {
            captureEnabled = CaptureGlobal.hasPendingUpload()
        }
        val updater = RsSettings(DeviceType.GALOIS)
        // A null global mode falls back to 1, so RsSettings is asked for the setting of mode 1.
        val captureMode = CaptureGlobal.captureMode ?: 1
        val captureModeSetting = updater.getCaptureModeSetting(captureMode)
        setCaptureMode(CaptureMode.off(captureModeSetting))

        val captureRange = CaptureGlobal.getCaptureRange(DeviceType.GALOIS)
        scanCheckRangeConfigMutable.value.postValue(captureRange)
        // Calls getProjectDataModel, which creates the project model if needed, because the
        // scan-check flag is stored per project id.
        setScanCheckRangeEnabled(updater.isScanCheckEnabled(getProjectDataModel().getProjectId2()))

        // Missing keys give defaults: true for autoAlign and false for adsorbAlign. The cast
        // assumes the stored values are Booleans.
        val autoAlign = SPUtils.get("autoAlign", true, settingsName) as Boolean
        setAutoAlign(autoAlign)

        val adsorbAlign = SPUtils.get("adsorbAlign", false, settingsName) as Boolean
        setAdsorbAlign(adsorbAlign)
    }


    // 获取当前拍摄模式类型
    fun getCurrentCaptureMode(): CaptureMode {
        // The !! throws if no mode has been posted, so call initSettings or setCaptureMode first.
        return captureModeLive.value.value!!
    }

    // 获取支持的拍摄模式类型
    fun getAvailableCaptureModes(): List<CaptureMode> {
        // A new list is built on each call, and neither entry is marked selected here.
        return mutableListOf(
            CaptureMode.classicMode(),  // 经典模式
            CaptureMode.professionalMode()   // 专业模式
        )
    }

    fun setCaptureMode(captureMode: CaptureMode) {
        logMessageSecond("拍摄模式 ${captureMode.name}")
        // The id is saved both in prefs and, below, in RsSettings, so both hold the same mode.
        SPUtils.put("captureMode", captureMode.id, settingsName)
        // Mutates the object passed in, so the caller's instance is marked selected as well.
        captureMode.selected = true
        captureModeMutable.value.postValue(captureMode)
        RsSettings(DeviceType.GALOIS).setCaptureModeSetting(captureMode.id)
    }

    fun setAutoAlign(isAuto: Boolean) {
        SPUtils.put("autoAlign", isAuto, settingsName)
        logMessageSecond("强制开启自动拼接")
        autoAlignMutable.value.postValue(true)
    }

    fun setAdsorbAlign(isAdsorb: Boolean) {
        // Saved first so the prefs value is in place before observers see the posted value.
        SPUtils.put("adsorbAlign", isAdsorb, settingsName)
        adsorbAlignMutable.value.postValue(isAdsorb)
    }

    /**
     * 扫描检测范围
     */
    fun setScanCheckRangeEnabled(open: Boolean) {
        // Posts the flag for observers and stores it per project id through RsSettings.
        scanCheckRangeMutable.value.postValue(open)
        RsSettings(DeviceType.GALOIS).setScanCheckEnabled(getProjectDataModel().getProjectId2(), open)
    }

    /**
     * 脚步距离
     */
    fun setWalking(cmValue: Int) {
        // Saved under the key "walkings"; getWalking reads only the LiveData, not this key.
        SPUtils.put("walkings", cmValue, settingsName)
        walkingMutable.value.postValue(cmValue)
    }

    fun getWalking(): Int {
        // Falls back to 15 until setWalking has posted a value.
        return walkingLive.value.value ?: 15
    }

    fun trackSettingClick(clickName: Int, pageType: Int, actionType: Int) {
        val serverId = getProjectDataModel().getServerProjectId2()
        val projectOfflineId = getProjectDataModel().projectModel.projectOfflineId
        // connectResult may be null, so displayName may be null. org.json's put removes the key
        // for a null value, so "device_id" is then left out of the JSON.
        val connectResult: ConnectResult? = getCommonShootModel().connectResult.value
        val displayName = connectResult?.deviceInfo?.scanResultModel?.displayName
        val currentVersionCode = Build.VERSION.SDK_INT.toString()
        // Reads the device type LiveData's current value, which may be null if nothing has been
        // posted.
        val deviceType = getProjectDataModel().getDeviceType().value
        val jsonArg = JSONObject()
            .put("project_id", serverId)
            .put("offline_id", projectOfflineId)
            .put("device_id", displayName)
            .put("firmware_version", currentVersionCode)
            .put("click_name", clickName)
            .put("page_type", pageType)
            .put("action_type", actionType)
            .put("device_type", deviceType)
        // The event name is passed as both the first and third argument, and the JSON goes in as a
        // string.
        val baseChartUiClickAction = DigRequest("baseShootSettingClickAction", jsonArg.toString(), "baseShootSettingClickAction")
        getDigVModel().dig(baseChartUiClickAction)
    }

}
