/*
 * Decides once per project whether two neighbouring statistical floors have an inverted lowest
 * height, and shows a confirm dialog when they do. checkAndShowFloorHeightWarning reads floors,
 * scans and minimum heights from the lazily obtained ProjectDataModel. It stops early on missing
 * permission, on an already-set preference flag, or when there are fewer than two floors, and
 * otherwise compares each neighbouring pair in ascending floor order. The first inverted pair sets
 * the per-project flag and calls showWarningDialog, which reports a show event through DigVModel,
 * builds the message with formatFloorName and, on dismissal, reports a click event and runs the
 * caller's callback. Both models are created by reflection through a ModuleScope constructor and
 * bound to a store.
 */
package com.ellario.android.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.base.R
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.widget.CommonConfirmDialog
import org.json.JSONObject

/**
 * 楼层高度检查视图模型，用于检查相邻楼层之间的高度关系
 */
class FloorHeightCheckVModel(scope: ModuleScope) : RsViewModel(scope) {
    
    /**
     * 获取项目数据模型
     */
    val projectDataModel: ProjectDataModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            ProjectDataModel::class,
            { viewModelStoreLazy.value },
            {
                // 通过 ModuleScope 构造实例，并绑定到当前的 ViewModelStore
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val model: T
                        try {
                            // The model class must expose a public constructor taking a single
                            // ModuleScope; the scope passed to this view model's constructor is
                            // reused here.
                            model = modelClass.getConstructor(ModuleScope::class.java).newInstance(scope)
                            // After construction, bindStore is invoked reflectively with the same
                            // lazily resolved store that ViewModelLazy was given, so the created
                            // model is bound to that store.
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                        } catch (e: InstantiationException) {
                            // Instantiation and access failures are rethrown unchecked, with the
                            // class named in the message.
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                        return model
                    }
                }
            }
        )
    }
    
    
    /**
     * 获取DigVModel
     */
    val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { storeByLazy().value },
        {
            // 通过 ModuleScope 构造实例，并绑定到当前的 ViewModelStore
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val model: T
                    try {
                        // This factory uses the moduleScope property rather than the constructor
                        // parameter, and resolves the store through storeByLazy() at each use.
                        model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, storeByLazy().value)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                    return model
                }
            }
        }
    )
    
    /**
     * 检查统计楼层的高度问题并显示警告弹窗
     * @param activity 当前Activity
     * @param function 警告弹窗关闭时调用的回调函数
     * @return 如果发现问题并显示了对话框，返回true；否则返回false
     */
    fun checkAndShowFloorHeightWarning(
        activity: android.app.Activity,
        function: (() -> Unit)?
    ): Boolean {
        // Any exception thrown during the check is caught below and turned into a false result, so
        // callers see true only when the dialog was requested.
        try {
            // 检查是否有权限使用，如果没有权限直接返回
            if (!CaptureGlobal.hasFloorHeightCheckPermission()) {
                RsLog.I("FloorHeightCheck: 权限未开启，跳过楼层高度检查 ${projectDataModel.currentProject().serverProjectId}")
                return false
            }

            // The project id keys the shown flag; once that flag is stored as true, later calls
            // for this project return false before any floor is examined.
            val projectId = projectDataModel.currentProject().projectId
            
            // 检查是否已经显示过警告
            if (SPUtils.get(getWarningShownKey(projectId), false) as Boolean) {
                RsLog.I("FloorHeightCheck: 项目 $projectId 已经显示过楼层高度警告，跳过 ${projectDataModel.currentProject().serverProjectId}")
                return false
            }
            
            // 获取所有统计楼层（排除"全部"）
            val statisticalFloors = projectDataModel.getFloors().filter { !it.isAllFloor() }
            
            // 如果楼层数量少于2，不需要比较
            if (statisticalFloors.size < 2) {
                RsLog.I("FloorHeightCheck: 楼层数量少于2，跳过检查 ${projectDataModel.currentProject().serverProjectId}")
                return false
            }
            
            // 按楼层号排序
            val sortedFloors = statisticalFloors.sortedBy { it.floor }
            
            // 从低楼层开始循环检查相邻楼层
            for (i in 0 until sortedFloors.size - 1) {
                // With floors sorted ascending, index i is always the lower floor of the pair; for
                // floors [-1, 1, 2] the pairs are (-1, 1) and then (1, 2).
                val lowerFloor = sortedFloors[i]  // 较低楼层
                val upperFloor = sortedFloors[i + 1]  // 较高楼层
                
                // 获取楼层下的扫描点
                val lowerFloorScans = projectDataModel.scansOfFloor(lowerFloor.floor)
                val upperFloorScans = projectDataModel.scansOfFloor(upperFloor.floor)
                
                // 如果任一楼层没有扫描点，跳过检查
                if (lowerFloorScans.isEmpty() || upperFloorScans.isEmpty()) {
                    RsLog.I("FloorHeightCheck: 楼层 ${lowerFloor.floor} 或 ${upperFloor.floor} 没有扫描点，跳过 ${projectDataModel.currentProject().serverProjectId}")
                    // A pair with an empty floor is skipped without setting the flag, so the next
                    // pair is still compared.
                    continue
                }
                
                // 获取每个楼层的最低高度
                val lowerFloorMinZ = projectDataModel.minHeightOfFloor(lowerFloor.floor)
                // Heights come from minHeightOfFloor by floor number, while the emptiness check
                // above used scansOfFloor.
                val upperFloorMinZ = projectDataModel.minHeightOfFloor(upperFloor.floor)
                
                RsLog.I("FloorHeightCheck: 楼层 ${lowerFloor.floor} 最低高度: $lowerFloorMinZ, 楼层 ${upperFloor.floor} 最低高度: $upperFloorMinZ ${projectDataModel.currentProject().serverProjectId}")
                
                // 检查高楼层的最低点是否小于等于低楼层的最低点
                if (upperFloorMinZ <= lowerFloorMinZ) {
                    // Equal heights also count as a problem: a lower minimum of 0.0 with an upper
                    // minimum of 0.0 triggers the warning, as would an upper -0.5 against a lower
                    // 0.0; only the first such pair is reported.
                    RsLog.I("FloorHeightCheck: 发现问题 - 楼层 ${upperFloor.floor} 的最低高度 ($upperFloorMinZ) <= 楼层 ${lowerFloor.floor} 的最低高度 ($lowerFloorMinZ) ${projectDataModel.currentProject().serverProjectId}")
                    
                    // 标记已经显示过警告（在显示对话框之前）
                    SPUtils.put(getWarningShownKey(projectId), true)
                    
                    // 显示警告对话框
                    showWarningDialog(activity, upperFloor.floor, lowerFloor.floor, function)
                    
                    // 返回true表示发现问题并且显示了对话框
                    return true
                }
            }
            
            RsLog.I("FloorHeightCheck: 未发现楼层高度问题 ${projectDataModel.currentProject().serverProjectId}")
            // Reached only when every compared pair had an upper minimum strictly greater than the
            // lower one, or when every pair was skipped.
            return false
        } catch (e: Exception) {
            RsLog.I("FloorHeightCheck: 检查楼层高度时发生错误: ${e.message} ${projectDataModel.currentProject().serverProjectId}")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Reports the dismissal event with the report project id, offline id and device type value
     * packed as JSON; the event name is passed twice in the request.
     */
    fun reportErrorShowClick() {
        val obj = JSONObject()
            .put("project_id", projectDataModel.reportProjectId())
            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
            .put("device_type", projectDataModel.deviceType.value)
        digVModel.dig(DigRequest("onFloorCheckErrorShowClick", obj.toString(), "onFloorCheckErrorShowClick"))
    }
    /**
     * Sends the same payload as reportErrorShowClick under the show event name; showWarningDialog
     * calls it before building the dialog.
     */
    fun reportErrorShow() {
        val obj = JSONObject()
            .put("project_id", projectDataModel.reportProjectId())
            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
            .put("device_type", projectDataModel.deviceType.value)
        digVModel.dig(DigRequest("onFloorCheckErrorShow", obj.toString(), "onFloorCheckErrorShow"))
    }

    /**
     * 显示楼层高度警告弹窗
     * @param activity 当前Activity
     * @param higherFloor 高楼层号
     * @param lowerFloor 低楼层号
     * @param onDismiss 弹窗关闭时调用的回调函数
     */
    fun showWarningDialog(
        activity: android.app.Activity, 
        higherFloor: Int, 
        lowerFloor: Int,
        onDismiss: (() -> Unit)?
    ) {
        RsLog.I("FloorHeightCheck: 显示楼层高度警告弹窗")
        // The show event is reported before any string or dialog is created.
        reportErrorShow()
        val higherFloorName = formatFloorName(higherFloor)
        val lowerFloorName = formatFloorName(lowerFloor)

        val title = activity.getString(R.string.floor_height_check_title)
        // The string resource receives the higher floor name first and the lower second, for
        // example "2F" then "1F", or "1F" then "B1".
        val message = activity.getString(R.string.floor_height_check_content, higherFloorName, lowerFloorName)
        val btnOk = activity.getString(R.string.floor_height_check_ok)
        
        // The positive button has an empty action and the negative button gets empty text with no
        // listener, so follow-up work lives in the dismiss block.
        CommonConfirmDialog(activity)
            .setLayoutId(com.lansaren.android.base.R.layout.base_layout_dialog_common_confirm_black)
            .setTitle(title)
            .setContent(message)
            .setOk(btnOk) {

            }
            .setCancel("",null)
            .apply { onDismissCallbackSet {
                // The click event is reported on dismissal before the caller's callback, which may
                // be null and is then skipped.
                reportErrorShowClick()
                onDismiss?.invoke()
            } }
            .showDialog()
    }



    /**
     * Positive numbers get an F suffix and all others a B prefix with the absolute value: 3 gives
     * "3F", -2 gives "B2", and 0 gives "B0".
     */
    fun formatFloorName(floorNumber: Int): String {
        return  if (floorNumber > 0) {
            "${floorNumber}F"
        } else {
            "B${Math.abs(floorNumber)}"
        }
    }

    /**
     * 获取警告显示状态的key
     */
    fun getWarningShownKey(projectId: String): String {
        // The key embeds the local projectId, not the server id, so each project keeps its own
        // one-time flag in SPUtils.
        return "floor_height_warning_shown_$projectId"
    }



}
