/*
 * Runs the close-up photo page. It turns page intents and device callbacks from
 * PoincareDeviceVModel into a shoot-state index, a displayed bitmap and error dialogs.
 * StartCloseUp registers one callback. While isPreview is true, preview-frame messages reload
 * preview.jpg into the view data. CloseUpShoot picks capturePath and asks the device to write the
 * photo there. CAPTURE_SUCCESS then loads that file, moves it into the scan folder and builds
 * closeupModel, which CloseUpSave hands to the project and render models before finishing the
 * page. capturePath, isPreview and closeupModel are shared between the intent handler and the
 * device callback, and every state or data write goes through postWrapped.
 */
package com.ellario.android.viewmodel2.poincare.closeup

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.Material
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.PoincareCloseUpMassage
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.viewmodel.Action
import com.lansaren.android.structure.viewmodel.ActionServiceProvider
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.R
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewModel
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * moduleScope goes to the base class and to each factory below, so every shared view model is
 * built with this same scope.
 */
class CloseUpViewModel(moduleScope: ModuleScope, val lifecycleOwner: LifecycleOwner) : BaseViewModel<CloseUpViewState, CloseUpViewData, CloseUpViewEvent, CloseUpViewIntent>(moduleScope) {
    /**
     * Holds the model from the most recent successful capture conversion. CloseUpSave and
     * CloseUpCancel read it, and no shown path resets it to null.
     */
    private var closeupModel: DeviceCloseupModel? = null

    /**
     * The store producer and the factory share one store lazy, so a view model created here is
     * bound to the same store it is looked up in.
     */
    private val mainViewModelLazy: Lazy<MainViewModel> = run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(MainViewModel::class, { viewModelStoreLazy.value }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // Needs a public constructor whose only parameter is a ModuleScope.
                        // getConstructor throws NoSuchMethodException otherwise, and only
                        // InstantiationException and IllegalAccessException are rewrapped below.
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                        // Needs a public bindStore(ViewModelStore) method on the created class,
                        // called by reflection with the same store.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, viewModelStoreLazy.value)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }
    /**
     * Built the same way as the main view model. It supplies project ids, the material directory
     * and first-scan ids, and stores saved close-ups.
     */
    private val projectDataModelLazy: Lazy<ProjectDataModel> = run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(ProjectDataModel::class, { viewModelStoreLazy.value }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, viewModelStoreLazy.value)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }
    /**
     * Built the same way. It only receives the point for a saved close-up.
     */
    private val renderViewModelLazy: Lazy<RenderViewModel> = run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(RenderViewModel::class, { viewModelStoreLazy.value }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, viewModelStoreLazy.value)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }
    /**
     * Built the same way. It receives the shoot and add/remove event reports.
     */
    private val digViewModelLazy: Lazy<DigVModel> = run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(DigVModel::class, { viewModelStoreLazy.value }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, viewModelStoreLazy.value)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }
    /**
     * Built the same way. It drives the device: connection check, start/stop, photo capture, and
     * the system info used in the connect dialog.
     */
    private val poincareDeviceViewModelLazy: Lazy<PoincareDeviceVModel> = run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(PoincareDeviceVModel::class, { viewModelStoreLazy.value }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, viewModelStoreLazy.value)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }

    /**
     * These getters defer lookup and creation until first use, so nothing is resolved from a store
     * until an intent or callback touches it.
     */
    private val mainViewModel: MainViewModel get() = mainViewModelLazy.value
    private val projectDataModel: ProjectDataModel get() = projectDataModelLazy.value
    private val renderViewModel: RenderViewModel get() = renderViewModelLazy.value
    private val digVModel: DigVModel get() = digViewModelLazy.value
    private val poincareDeviceVModel: PoincareDeviceVModel get() = poincareDeviceViewModelLazy.value

    /**
     * An empty string means no pending capture. CloseUpShoot sets it to a UUID-named file, success
     * may replace it with the renamed path, and CloseUpCancel clears it after deleting the file.
     */
    private var capturePath: String = ""

    /**
     * Gates preview frames. While false (capturing, or showing a captured photo), incoming frames
     * do not overwrite the bitmap.
     */
    private var isPreview: Boolean = true
    /**
     * The same file path that startCloseUp tells the device to write preview frames to.
     */
    private val previewPath: String = moduleScope.context.filesDir.path + "/closeup/preview.jpg"

    /**
     * action_type is 1 for an add and 2 for a removal. scanId comes from the first dynamic line
     * and is "" when there is none. A null closeupModel reaches here as the text "null", since
     * callers use index.toString() on a nullable receiver.
     */
    private fun reportCloseupAction(isAdd: Boolean, picId: String) {
        val projectID = projectDataModel.getServerProjectId2()
        val offlineId = projectDataModel.projectModel.projectOfflineId
        val scanId = projectDataModel.projectModel.dynamicLineModels.firstOrNull()?.scanId ?: ""
        val data = JSONObject()
            .put("project_id", projectID)
            .put("offline_id", offlineId)
            .put("scanID", scanId)
            .put("pic_id", picId)
            .put("action_type", if (isAdd) 1 else 2)
            .toString()
        // The event name is passed as both the first and the third argument.
        digVModel.dig(DigRequest("onPoincareCloseupAdd", data, "onPoincareCloseupAdd"))
    }

    /**
     * Returns false for a null or empty path, an unloadable file or any exception. True only means
     * the bitmap assignment was posted, not that it has been applied yet.
     */
    private fun convertFileToBitmap(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        try {
            val originBitmap: Bitmap? = BitmapUtils.loadBitmapFromFile(path)
            if (originBitmap == null) {
                RsLog.logFormatted("CloseUp convertFileToBimap error bitmap ==null ")
                return false
            }
            // Preview frames and captured photos both pass through here, so both are displayed
            // turned by 180 degrees.
            val bitmap = BitmapUtils.rotateBitmap(originBitmap, 180)
            postWrapped {
                currentData.bitmap = bitmap
            }
            return true
        } catch (e: Exception) {
            RsLog.logFormatted("CloseUp convertFileToBimap error ${e.message}")
            return false
        }
    }

    /**
     * The intent is checked against each known intent in turn; an intent matching none of them is
     * ignored.
     */
    override fun handleIntent(intent: CloseUpViewIntent) {
        if (intent == CloseUpViewIntent.CloseUpPageFinish) {
            // Resetting isPreview lets the next session's frames display. The device close-up is
            // stopped before the main view is told to open shooting.
            isPreview = true
            poincareDeviceVModel.stopCloseUp()
            mainViewModel.dispatchIntent(MainViewIntent.OpenShoot)
        } else if (intent == CloseUpViewIntent.CloseUpCancel) {
            // This deletes the capture at its current path, which is the renamed one when the move
            // succeeded. With isPreview back to true, the next preview frame sets state 0 again.
            if (capturePath.isNotEmpty()) {
                val originFile = File(capturePath)
                if (originFile.exists()) {
                    originFile.delete()
                }
            }
            isPreview = true
            capturePath = ""

            reportCloseupAction(false,closeupModel?.index.toString())
        } else if (intent == CloseUpViewIntent.CloseUpSave) {
            // The toast is shown before closeupModel is checked, and the add report below runs
            // whether or not a model exists.
            ToastUtil.showShortMessage(getString2(R.string.rs_text_closeup_add_success))
            closeupModel?.let {
                projectDataModel.addDeviceCloseup(it)
                renderViewModel.addDeviceCloseupPoint(it)
                // Re-enters handleIntent, which stops the device close-up and reopens the main
                // shoot view.
                dispatchIntent(CloseUpViewIntent.CloseUpPageFinish)
            }
            reportCloseupAction(true,closeupModel?.index.toString())
        } else if (intent == CloseUpViewIntent.CloseUpShoot) {
            // The photo first lands in the project's material directory under a random UUID name.
            // It is moved and renamed by index only after the device reports CAPTURE_SUCCESS.
            val materialDir = Material.getMaterialDir(projectDataModel.projectModel.projectId)
            val scanId = projectDataModel.projectModel.dynamicLineModels.firstOrNull()?.scanId ?: ""
            capturePath = materialDir + "/" + UUID.randomUUID() + ".jpg"
            val file = File(capturePath)
            // Only asks the device to capture. The result arrives later through the startCloseUp
            // callback as capture state changes.
            poincareDeviceVModel.takeCloseUpPhoto(file.path)

            val projectID = projectDataModel.getServerProjectId2()
            val offlineId = projectDataModel.projectModel.projectOfflineId
            val data = JSONObject()
                .put("project_id", projectID)
                .put("offline_id", offlineId)
                .put("scanID", scanId)
                .toString()
            digVModel.dig(DigRequest("onPoincareCloseupShoot", data, "onPoincareCloseupShoot"))
        } else if (intent == CloseUpViewIntent.StartCloseUp) {
            startCloseUp()
        }
    }

    override fun createData(): CloseUpViewData {
        return CloseUpViewData()
    }

    override fun createState(): CloseUpViewState {
        return CloseUpViewState()
    }

    // -1: preview idle, 0: previewing, 1: capturing, 2: captured
    private fun refreshShootState(closeUpState: Int) {
        postWrapped {
            currentState.index = closeUpState
        }
    }


    /**
     * Returns silently when the device is not connected: no callback is registered and no dialog
     * is shown.
     */
    private fun startCloseUp() {
        if (!poincareDeviceVModel.isConnected()) {
            return
        }
        // The single callback dispatches by message type. Capture and preview state messages drive
        // the shoot state, and frame messages refresh the bitmap.
        poincareDeviceVModel.startCloseUp(moduleScope.context.filesDir.path + "/closeup/preview.jpg") {
            if (it is PoincareCloseUpMassage.CaptureStateChanged) {
                RsLog.logDefault("CloseUp CaptureStateChanged newState:" + it.newState)
                when (it.newState) {
                    CloseUpCaptureState.CAPTURE_IDLE.value -> {
                        //初始化状态
                    }
                    CloseUpCaptureState.CAPTURE_SUCCESS.value -> {
                        // The bitmap is loaded from the UUID path before the move, so the display
                        // does not depend on whether the rename works.
                        val converRes = convertFileToBitmap(capturePath)
                        if (converRes) {
                            val dir = Material.getMaterialDir(projectDataModel.projectModel.projectId)
                            val scanId = projectDataModel.projectModel.dynamicLineModels.firstOrNull()?.scanId ?: ""
                            val fileName = "${it.index}.jpg"
                            // For example, index 3 and scanId "s1" give "<materialDir>/s1/3.jpg",
                            // so a later capture with the same index in the same scan maps to the
                            // same name.
                            val newPath = "$dir/$scanId/$fileName"
                            val file = File(capturePath)
                            val newFile = File(newPath)
                            // renameTo only reports failure through its return value. On false,
                            // capturePath and the model url keep the original UUID path.
                            val renameRet = file.renameTo(newFile)
                            if (renameRet) {
                                capturePath = newFile.absolutePath
                            }

                            // Keeps later preview frames from replacing the captured photo until
                            // Cancel, Finish or a failure sets it back.
                            isPreview = false
                            // The index doubles as the model's identifier string and as the pic_id
                            // later reported by Save and Cancel.
                            val model = DeviceCloseupModel(it.index.toString())
                            model.isHandle = false
                            model.index = it.index
                            model.position = it.position
                            model.rotate = it.rotate
                            model.index = it.index
                            model.url = capturePath
                            model.timestamp = it.timestamp
                            closeupModel = model

                            // State 2 (captured) shows the captured photo.
                            refreshShootState(2)
                        } else {
                            // Conversion failed: the page returns to previewing with state 0 and a
                            // toast. The file at capturePath is left in place.
                            isPreview = true
                            refreshShootState(0)
                            ToastUtil.showShortMessage(getString2(R.string.rs_text_capture_error))
                        }
                    }
                    CloseUpCaptureState.CAPTURE_FAILED.value -> {
                        // Preview resumes before the dialog appears, so dismissing through
                        // recapture just continues previewing.
                        isPreview = true
                        showCaptureErrorDialog(it.errorCode,it.message)
                        refreshShootState(0)
                    }
                    // Download and capturing both map to state 1 and pause preview-frame display.
                    CloseUpCaptureState.CAPTURE_DOWNLOAD.value,
                    CloseUpCaptureState.CAPTURE_CAPTURING.value -> {
                        isPreview = false
                        refreshShootState(1)
                    }
                }
            } else if (it is PoincareCloseUpMassage.PreviewStateChanged) {
                RsLog.logDefault("CloseUp PreviewStateChanged newState:" + it.newState)
                when (it.newState) {
                    CloseUpPreviewState.PREVIEW_IDLE.value -> {
                        // Only the idle state changes the shoot state. Starting and stopped are
                        // logged and otherwise ignored.
                        refreshShootState(-1)
                    }
                    CloseUpPreviewState.PREVIEW_STARTING.value -> {

                    }
                    CloseUpPreviewState.PREVIEW_STOPPED.value -> {

                    }
                    CloseUpPreviewState.PREVIEW_ERROR.value -> {
                        // this error code is answered with the device connection dialog
                        if(it.errorCode == 68015){
                            showDeviceConnectErrorDialog()
                        }else{
                            // Every other preview error code is shown in the preview error dialog
                            // with the code appended.
                            showPreviewErrorDialog(it.errorCode)
                        }
                    }
                }
            } else if (it is PoincareCloseUpMassage.PreviewFrameArriver) {
                // A frame is logged even when it is ignored.
                RsLog.logDefault("CloseUp PreviewFrameArriver isPreview:" + isPreview)
                if (isPreview) {
                    refreshShootState(0)
                    // The result is ignored, so a frame that fails to load leaves the previous
                    // bitmap on screen.
                    convertFileToBitmap(previewPath)
                }
            }
        }
    }

    /**
     * Cancel finishes the whole page. Recapture sets only a label and no click handler, since
     * preview was already restored by the caller.
     */
    private fun showCaptureErrorDialog(errorCode: Int, errorMsg: String) {
        postWrapped {
            showCommonDialog {
                title = getString2(R.string.rs_text_capture_error)
                // Uses a fixed literal with errorMsg and errorCode spliced in, rather than a
                // string resource.
                val msg = "拍摄失败，$errorMsg，请重新采集，$errorCode"
                message = msg
                touchOutside = false
                positiveAction = {
                    it.text = getString2(R.string.rs_cancel)
                    it.onClick = {
                        dispatchIntent(CloseUpViewIntent.CloseUpPageFinish)
                    }
                }
                negativeAction = {
                    it.text = getString2(R.string.rs_text_recapture)
                }
            }
        }
    }

    // 设备连接异常弹窗
    private fun showDeviceConnectErrorDialog() {
        // Both buttons finish the page. Reconnect also sends the show_device_connect_dialog action
        // after dispatching the finish.
        postWrapped {
            showCommonDialog {
                title = getString2(R.string.rs_text_device_connect_error)
                // systemInfo2 is nullable, so the device name argument may be null when no system
                // info is held.
                message = String.format(
                    getString2(R.string.rs_text_device_connect_error_tips),
                    poincareDeviceVModel.systemInfo2?.deviceName,
                )
                touchOutside = false
                positiveAction = {
                    it.text = getString2(R.string.rs_text_closeup_close)
                    it.onClick = {
                        dispatchIntent(CloseUpViewIntent.CloseUpPageFinish)
                    }
                }
                negativeAction = {
                    it.text = getString2(R.string.rs_text_reconnect)
                    it.onClick = {
                        dispatchIntent(CloseUpViewIntent.CloseUpPageFinish)
                        ActionServiceProvider.sendAction(Action("show_device_connect_dialog"))
                    }
                }
            }
        }
    }

    // 设备预览异常弹窗
    private fun showPreviewErrorDialog(errorCode: Int) {
        // Offers a single exit action that finishes the page. touchOutside is false, as in the
        // other two dialogs.
        postWrapped {
            showCommonDialog {
                title = getString2(R.string.rs_text_device_unable_to_shoot_closeup)
                message = getString2(R.string.rs_text_device_unable_to_shoot_closeup_tips) + "ErrorCode:$errorCode"
                touchOutside = false
                negativeAction = {
                    it.text = getString2(R.string.rs_text_closeup_exit)
                    it.onClick = {
                        dispatchIntent(CloseUpViewIntent.CloseUpPageFinish)
                    }
                }
            }
        }
    }
}
