/*
 * Coordinates a panorama shooting screen: it picks and saves the capture mode, loads the capture
 * range configuration, and checks how far each newly aligned scan lies from the scan it refers to.
 * Helper view models are created lazily through storeBoundFactory, which builds each one by
 * reflection and binds it to a ViewModelStore. initCaptureSettings must run before
 * checkScanDistance, because it fills rangeSetting and rangeCheckEnabled, which the distance check
 * reads. Mode changes go through a suspending choose dialog, and every chosen mode is saved with
 * RsSettings for the given device type.
 */
package com.lansaren.android.module.pan.vm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.pan.R
import com.lansaren.android.RsSettings
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.getAppString
import com.lansaren.android.logMessageSecond
import com.lansaren.android.model.CaptureRangeModelSetting
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.resumeIfActive
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import com.lansaren.android.ui.model.StyleMode
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SelectAlignVModel
import com.ellario.android.viewmodel.SnackBarVModel
import com.ellario.android.viewmodel.model.CaptureMode
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Each helper view model comes from its own storeByLazy store, so an instance is built only on
 * first access and is then reused.
 */
class CyclopsShootViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    val projectDataModel: ProjectDataModel by storeByLazy().let { store ->
        ViewModelLazy(ProjectDataModel::class, { store.value }, { storeBoundFactory(moduleScope, store) })
    }
    /**
     * Stays null until initCaptureSettings finds a range configuration; while it is null,
     * checkScanDistance does nothing.
     */
    var rangeSetting: CaptureRangeModelSetting? = null
    /**
     * True only when the range configuration exists, its first flag is true and it carries a
     * setting.
     */
    var rangeCheckEnabled = false
    private val commonShootVModel: CommonShootVModel by storeByLazy().let { store ->
        ViewModelLazy(CommonShootVModel::class, { store.value }, { storeBoundFactory(moduleScope, store) })
    }
    private val selectAlignVModel: SelectAlignVModel by storeByLazy().let { store ->
        ViewModelLazy(SelectAlignVModel::class, { store.value }, { storeBoundFactory(moduleScope, store) })
    }
    private val snackBarVModel: SnackBarVModel by storeByLazy().let { store ->
        ViewModelLazy(SnackBarVModel::class, { store.value }, { storeBoundFactory(moduleScope, store) })
    }
    private val digVModel: DigVModel by storeByLazy().let { store ->
        ViewModelLazy(DigVModel::class, { store.value }, { storeBoundFactory(moduleScope, store) })
    }
    /**
     * Read once at construction; it is used only to decide whether the dialog's helper entry is
     * visible.
     */
    private val captureModeHelp = CaptureGlobal.getStringValue("galoissdk_capture_modeset_help")


    /**
     * Removes the scan and resets the shoot state with 2; for phone and pan devices it also turns
     * select-align mode off, and any other device type is ignored.
     */
    fun selectScan(scanId: String, deviceType: DeviceType) {
        when (deviceType) {
            DeviceType.OSCCAMERA -> {
                projectDataModel.removeScan(scanId)
                commonShootVModel.resetShootState(2)
            }
            DeviceType.PHONE, DeviceType.PAN -> {
                commonShootVModel.resetShootState(2)
                selectAlignVModel.setSelectAlignMode(false)
                projectDataModel.removeScan(scanId)
            }
            else -> {}
        }
    }

    /**
     * Uses mode id 2 when CaptureGlobal has no mode yet, and reads the stored setting for that id
     * and device type.
     */
    fun loadCaptureMode(deviceType: DeviceType): CaptureMode {
        val captureMode = CaptureGlobal.captureMode
        val captureModeSetting = RsSettings(deviceType).getCaptureModeSetting(captureMode ?: 2)
        return CaptureMode.off(captureModeSetting)
    }

    fun initCaptureSettings(deviceType: DeviceType) {
        with(CaptureGlobal) {
            val captureMode = CaptureGlobal.captureMode
            val captureModeSetting = RsSettings(deviceType).getCaptureModeSetting(captureMode ?: 2)
            // 获取 采集模式 配置
            applyCaptureMode(CaptureMode.off(captureModeSetting), deviceType)
            // 获取 采集范围 配置
            val range = getCaptureRange(deviceType)
            // Example: a range of (true, null) or (false, setting) leaves the check disabled.
            rangeCheckEnabled = range != null && range.first && range.second != null
            rangeSetting = range?.second
        }
    }

    /**
     * Returns early when there is no range setting, or when rangeCheckEnabled is set and
     * isRangeCheckSupported is false.
     */
    fun checkScanDistance(result: PanoramaAlignResult) {
        if (rangeSetting == null || !(if (rangeCheckEnabled) isRangeCheckSupported(projectDataModel.deviceType) else true)) {
            return
        }
        val scanId = result.scanId
        // Stops quietly if either the scan or the scan it refers to is no longer in the project.
        val scanModel = projectDataModel.findScanById(scanId) ?: return
        val referedSapce = scanModel.referredScanId
        val referedSpaceModel = projectDataModel.findScanById(referedSapce) ?: return
        // 新建场景不看
        if (referedSapce == scanModel.scanId) {
            return
        }
        // 跨楼层不看
        if (!projectDataModel.isSameFloor(referedSapce, scanModel.scanId)) {
            return
        }
        // Matrix elements 12, 13 and 14, which hold the translation in a column-major 4x4 matrix,
        // are compared here.
        val currentMatrix = GeneralUtil.stringToMatrix(scanModel.matrix)
        val refererMatrix = GeneralUtil.stringToMatrix(referedSpaceModel.matrix)
        val xx = currentMatrix[12] - refererMatrix[12]
        val yy = currentMatrix[13] - refererMatrix[13]
        val zz = currentMatrix[14] - refererMatrix[14]
        // Straight-line distance between the two positions, e.g. offsets (3, 4, 0) give sqrt(9 +
        // 16 + 0) = 5.
        val distance = sqrt(xx.pow(2) + yy.pow(2) + zz.pow(2))
        // 找到拍摄组的序号
        val s = projectDataModel.projectModel.scanModels.indexOfFirst { scan -> scan.scanId == scanModel.scanId } + 1
        val t = projectDataModel.projectModel.scanModels.indexOfFirst { scan -> scan.scanId == referedSpaceModel.scanId } + 1

        // The !! is safe only because the guard above returned when rangeSetting was null and
        // nothing in between changes it.
        val standDistanceMin = rangeSetting!!.minDistance.toFloat()
        val standDistanceMax = rangeSetting!!.maxDistance.toFloat()
        val type = "onCheckScanDistanceOutOfRange"
        val argument = JSONObject().apply {
            put("project_id", projectDataModel.getServerProjectId2())
            put("offline_id", projectDataModel.projectModel.projectOfflineId)
            put("scanID", projectDataModel.projectModel.scanModels.getOrNull(s - 1)?.scanId ?: "")
        }
        // This event is sent on every check, whatever the distance turns out to be.
        digVModel.dig(DigRequest(type, argument.toString(), type))
        // Example: with min 1.0 and max 5.0, a distance of 0.8 shows minDistanceTips, 6.2 shows
        // maxDistanceTips and 3.0 shows nothing. The tip text is formatted with s and then t.
        if (distance < standDistanceMin || distance > standDistanceMax) {
            // 距离超出配置范围时弹出提示
            snackBarVModel.showSnackBar(
                SnackBarVModel.SnackBarStateModel(
                    SnackBarVModel.Level.Toast.level,
                    "checkScanRange",
                    SnackBarVModel.SnackBarStyle.TYPE_BLACK,
                    String.format(
                        if (distance < standDistanceMin) rangeSetting!!.minDistanceTips else rangeSetting!!.maxDistanceTips,
                        s,
                        t
                    ),
                    "",
                    7000L
                )
            )

            // The same JSONObject is extended, so this second event carries the first event's
            // fields plus the pair, distance and limits.
            val type = "onShowScanDistanceOutOfRangeSnackBar"
            argument.apply {
                put("pair_scanID", projectDataModel.projectModel.scanModels.getOrNull(t - 1)?.scanId ?: "")
                put("distinct", distance)
                put("standard_distance", standDistanceMax)
                put("standard_distance2", standDistanceMin)
                put("device_type", projectDataModel.deviceType.value)
            }
            digVModel.dig(DigRequest(type, argument.toString(), type))

        }
    }

    /**
     * The flag is stored per project id for the given device type, the same key that
     * saveRangeCheck writes.
     */
    fun isRangeCheckSupported(deviceType: DeviceType): Boolean {
        return RsSettings(deviceType).isScanCheckEnabled(projectDataModel.getProjectId())
    }

    /**
     * The coroutine suspends until the dialog answers; a null result means it was cancelled or the
     * current mode was chosen again, so nothing is applied and no toast is shown.
     */
    fun onCaptureModeClick(context: Context, deviceType: DeviceType) {
        // 根据返回 显示 采集模式 选择弹窗进行数据选择，根据返回内容更新采集模式
        launchInViewModel {
            showCaptureModeChooseDialog(context, deviceType)?.also {
                applyCaptureMode(it, deviceType)
                ToastUtil.showShortMessage(getAppString(R.string.rs_text_capture_mode_change_tip).format(it.name))
            }
        }
    }

    fun saveRangeCheck(deviceType: DeviceType, checked: Boolean) {
        RsSettings(deviceType).setScanCheckEnabled(projectDataModel.getProjectId(), checked)
    }


    /**
     * Marks the mode as selected and saves its id for the device type; both initCaptureSettings
     * and a dialog choice end up here.
     */
    private fun applyCaptureMode(captureMode: CaptureMode, type: DeviceType) {
        logMessageSecond("拍摄模式 ${captureMode.name}")
        captureMode.selected = true
        RsSettings(type).setCaptureModeSetting(captureMode.id)
    }

    /**
     * Bridges the callback dialog into a suspend call; resumeIfActive guards the continuation so
     * that cancellation and the buttons cannot resume it a second time.
     */
    private suspend fun showCaptureModeChooseDialog(context: Context, type: DeviceType): CaptureMode? {
        return suspendCancellableCoroutine { continuation ->
            val captureMode = loadCaptureMode(type)
            val deviceName = type.name
            logMessageSecond("选择模式 当前设备:$deviceName  " + "当前模式: ${captureMode.name}")
            RsUiChooseDialog(context).setCancelButton(getAppString(R.string.rs_text_cancel)) {
                continuation.resumeIfActive(null)
                dismiss3()
            }
                .setStyleMode(StyleMode.LIGHT)
                .setHelperVisible(!captureModeHelp.isNullOrEmpty())
                .setOnHelperClicked {
                }
                .setConfirmButton(getAppString(R.string.rs_text_confirm)) {
                    // Choosing the mode that is already active, matched by both name and id,
                    // resumes with null rather than with a new mode.
                    selectedItem?.also { item ->
                        logMessageSecond("选择模式 ${item.name} ${item.type}")
                        if (item.name == captureMode.name && item.type == captureMode.id) {
                            continuation.resumeIfActive(null)
                        } else {
                            continuation.resumeIfActive(CaptureMode.off(item.type))
                        }
                    }

                    dismiss3()
                }
                .setItems(CaptureMode.getCaptureModeList().map { RsUiChooseDialog.ChooseItem(it.name, it.id, it.id == captureMode.id) })
                .show3()
        }
    }
}

// 通过反射以 ModuleScope 创建 ViewModel，并绑定给定的 ViewModelStore
private fun storeBoundFactory(moduleScope: ModuleScope, store: Lazy<ViewModelStore>): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // The model class needs a public constructor that takes a ModuleScope and a public
        // bindStore(ViewModelStore) method; bindStore runs before the model is returned.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, store.value)
                return model
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }
