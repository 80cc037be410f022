/*
 * Drives the manual-alignment screen. It turns user intents into changes on a shared render model
 * and on project data, and turns render-model updates back into view data. Seven collaborating
 * view models are created lazily in a shared ViewModelStore through the same reflective factory.
 * onViewModelAvailable must run first, because it records baseOffset, which the slider-to-height
 * mapping in onSliderChanged and the reverse mapping in syncSliderToScan and the height observer
 * all measure from. Changed scan matrices reported on multiAlignResult are flagged and pushed to
 * forceUpdateMatrix, and the first non-Started result of that update leaves manual-align mode.
 */
package com.ellario.android.viewmodel2.align.manual

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.base.RsBase
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.widget.CommonConfirmDialog
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.R
import com.ellario.android.viewmodel.ShootGuideVModel
import com.ellario.android.viewmodel2.CaptureMainViewModel
import kotlin.math.abs

/**
 * Reads and writes currentData (ManualAlignViewData) directly, while intents arrive through
 * handleIntent; context is used to show confirmation dialogs, so it must be able to host one.
 */
class ManualAlignViewModel(
    moduleScope: ModuleScope,
    private val lifecycleOwner: LifecycleOwner,
    val context: Context
) :
    BaseViewModel<ManualAlignViewState, ManualAlignViewData, ManualAlignViewEvent, ManualAlignViewIntent>(
        moduleScope
    ) {

    // 各 ViewModel 通过 ModuleScope 反射创建并绑定到共享的 ViewModelStore
    private val projectDataModel: ProjectDataModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            ProjectDataModel::class,
            { viewModelStoreLazy.value },
            {
                // The factory needs each model class to have a public constructor taking a
                // ModuleScope and a public bindStore(ViewModelStore) method. The new model is
                // bound to the same store the lazy delegate keeps it in.
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            // Only InstantiationException and IllegalAccessException are wrapped.
                            // A missing constructor or bindStore (NoSuchMethodException), or an
                            // exception thrown inside them (InvocationTargetException), propagates
                            // unwrapped; every field below repeats this factory.
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }
    /**
     * The render model carries the selected scan, per-scan point-cloud heights and matrices,
     * render requests and multi-align results for this screen.
     */
    private val renderViewModel: RenderViewModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            RenderViewModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }
    private val captureMainViewModel: CaptureMainViewModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            CaptureMainViewModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }
    private val commonShootVModel: CommonShootVModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            CommonShootVModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }
    /**
     * Supplies maxOffset, the height change that a full slider deflection of 1 maps to, and
     * receives the align mode and aligning flag on start.
     */
    private val floorAlignVModel: FloorAlignVModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            FloorAlignVModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }
    private val shootGuideVModel: ShootGuideVModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            ShootGuideVModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }
    /**
     * Runs forceUpdateMatrix and reports its progress on forceUpdateMatrixResult.
     */
    private val baseAlgorithmModel: BaseAlgorithmModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            BaseAlgorithmModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // Fixed starting values set here, not derived from any scan.
        currentData.zOffset = -1.0
        currentData.yOffset = 1.0
        // Captured once, from whichever scan is selected now; it is 0 if no height is known. Every
        // later slider position, for any scan, is measured from it, so it must be set before
        // syncSliderToScan below.
        baseOffset = renderViewModel.getPointCloudTranslateY(renderViewModel.selectedPoint.value?:"") ?: 0f
        // Because baseOffset was just taken from this same scan's height, the difference is 0 and
        // the slider starts at 0.
        syncSliderToScan(renderViewModel.selectedPoint.value?:"")
        floorAlignVModel.alignMode = renderViewModel.getAlignMode()
        floorAlignVModel.aligning = renderViewModel.alignStatus.value ?: false

        // The screen starts in the left dimension, with no forced alignment.
        currentData.isForceAlign = false
        // Sends the left-view render request, resyncs the slider and sets isLeftDimension to true.
        switchDimension(true)

        // 监听手动对齐结果，提交有改动的扫描位姿
        renderViewModel.multiAlignResult.observe(lifecycleOwner) {
            if (it == null)return@observe
            val data = it.list?:return@observe

            // Keeps only entries marked changed, keyed by scanId; if two entries share a scanId,
            // associate keeps the later matrix. An empty map skips all three updates, so no flags
            // change and no matrix update starts.
            data.filter { manualAlign -> manualAlign.changed }.associate { manual ->
                manual.scanId to manual.matrix
            }.takeIf { map->
                map.isNotEmpty()
            }?.also {
                // The changed scans and the project are flagged as manually aligned before the
                // matrices are pushed for the current floor.
                projectDataModel.updateManualAlignFlags(it.keys,true)
                projectDataModel.setManualAlignFlag(projectDataModel.serverProjectId2,true)
                baseAlgorithmModel.forceUpdateMatrix(
                    projectDataModel.deviceType,
                    projectDataModel.projectId2,
                    projectDataModel.currentFloor.toString(),
                    it.toMutableMap(),
                    isFromRemote = false
                )
            }
        }

        renderViewModel.onPointCloudHeightTranslateY.observe(lifecycleOwner) {
            if (it == null) return@observe
            //没有选中扫描的情况下不更新数据
            val scanId = renderViewModel.selectedPoint.value?:return@observe
            if (scanId.isBlank())return@observe
            // This is the inverse of the onSliderChanged mapping: slider = -(height - baseOffset)
            // / maxOffset. With baseOffset 0, maxOffset 0.5 and height -0.75 it gives 1.5, which
            // the next line clamps to 1.0.
            val offset = (-1 * (((renderViewModel.getPointCloudTranslateY(scanId) ?: 0f) - baseOffset) /
                    floorAlignVModel.maxOffset)).toDouble()
            currentData.xOffset = if (offset > 1.0) 1.0 else if (offset < -1.0) -1.0 else offset
        }

        // selectPoint is observed here, not selectedPoint. Any non-empty selection sets the
        // left-dimension flag without sending a render request.
        renderViewModel.selectPoint.observe(lifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                // 选中了扫描位点
                currentData.isLeftDimension = true
            }
        }

        baseAlgorithmModel.forceUpdateMatrixResult.observe(lifecycleOwner) {
            if (it == null) return@observe
            // Started is ignored. Any other state, success or failure alike, leaves manual-align
            // mode.
            when (it.state) {
                AlgorithmState.Started -> {
                    // do nothing
                }

                else -> {
                    commonShootVModel.setManualAlignMode(false)
                }
            }
        }
    }

    override fun createState(): ManualAlignViewState {
        return ManualAlignViewState()
    }

    override fun createData(): ManualAlignViewData {
        return ManualAlignViewData()
    }

    /**
     * Each intent maps to exactly one private handler.
     */
    override fun handleIntent(action: ManualAlignViewIntent) {
        when (action) {
            is ManualAlignViewIntent.Cancel -> {
                handleOnCancelManualAlign(action.isForceAlign)
            }

            is ManualAlignViewIntent.Finish -> {
                finishManualAlign()
            }

            is ManualAlignViewIntent.SliderChanged -> {
                onSliderChanged(action.value)
            }

            is ManualAlignViewIntent.DimensionSwitch -> {
                switchDimension(action.isLeft)
            }


        }
    }

    /**
     * 取消手动对齐：
     *
     * 强制对齐时：确认后删除当前扫描
     * 其他情况：放弃修改并退出
     */
    private fun handleOnCancelManualAlign(isForceAlign: Boolean) {
        // Cancel does nothing outside manual-align mode.
        if (commonShootVModel.manualAlignMode.value != true) return

        if (isForceAlign) {//重新对齐
            // On confirm, the selected scan, if any, is removed from the project before the same
            // three exit steps as the other branches. Dismissing the dialog changes nothing.
            CommonConfirmDialog(context)
                .setTitle(getString2(R.string.rs_text_manual_align_cancel_dialog_title))
                .setContent(getString2(R.string.rs_text_manual_align_cancel_dialog_content_delete))
                .setOk(getString2(R.string.make_sure)) {
                    (renderViewModel.selectedPoint.value)?.also{ scanId ->
                        projectDataModel.removeScan(scanId)
                    }
                    commonShootVModel.setManualAlignMode(false)
                    renderViewModel.finishMultiAlign(changed = false)
                    renderViewModel.setOperateMode(operateMode = OperateMode.DISPLAY)
                }
                .setCancel(getString2(R.string.rs_cancel))
                .show()
        } else if (currentData.isLeftDimension) {
            // This branch is chosen by isLeftDimension, not by whether any scan moved. Confirming
            // runs the same exit steps with changed = false.
            CommonConfirmDialog(context)
                .setTitle(getString2(R.string.pan_shot_no_save_tip))
                .setContent(getString2(R.string.pan_shot_no_save_content))
                .setOk(getString2(R.string.pan_shot_exit)) {
                    commonShootVModel.setManualAlignMode(false)
                    renderViewModel.finishMultiAlign(changed = false)
                    renderViewModel.setOperateMode(operateMode = OperateMode.DISPLAY)
                }
                .setCancel(getString2(R.string.rs_cancel))
                .show()
        } else {//没有改动，直接退出
            commonShootVModel.setManualAlignMode(false)
            renderViewModel.finishMultiAlign(changed = false)
            renderViewModel.setOperateMode(operateMode = OperateMode.DISPLAY)
        }

    }

    /**
     * The height of the scan selected when the screen started. A slider value of 0 corresponds to
     * this height for whichever scan is selected.
     */
    private var baseOffset = 0f

    /**
     * 维度切换
     */
    private fun switchDimension(isLeft: Boolean) {
        if (!isLeft) {
            // The non-left view sends a parallel-projection request with different parameters. It
            // then centres on the selected scan's matrix, and that step is skipped when nothing is
            // selected or no matrix is returned.
            RenderRequest(
                1,
                90f,
                -90f,
                projection = RenderRequest.Projection.PARALLEL
            ).also{
                renderViewModel.notifyRequest(it)
            }
            renderViewModel.selectedPoint.value?.run{
                renderViewModel.getPointCloudMatrix(this)
            }?.also{
                renderViewModel.moveCenterTo(it)
            }
        } else {
            // The left view has its own parallel-projection request and does not recentre.
            val renderRequest = RenderRequest(
                2,
                90f,
                0.1f,
                projection = RenderRequest.Projection.PARALLEL
            )
            renderViewModel.notifyRequest(renderRequest)
        }
        // The slider is resynced because the current scan's offset may differ from what the slider
        // shows. The left-dimension flag follows the chosen dimension.
        syncSliderToScan(renderViewModel.selectedPoint.value?:"")
        // Set after the resync; syncSliderToScan does not read this flag.
        currentData.isLeftDimension = isLeft
    }

    /**
     * 拖动滑块：
     *
     * 按滑块值设置选中扫描的偏移
     */
    @SuppressLint("MissingPermission")
    private fun onSliderChanged(value: Double) {
        // A value within 0.0005 of zero gives a 50 ms vibration on API 26 and above. The 100 ms
        // sleep runs on every such call, on any API level, and blocks the calling thread before
        // the height is applied.
        if (abs(value) <= 0.0005) {
            (RsBase.application?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .apply {
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                    }
                }.also {
                    //震动时阻塞操作
                    Thread.sleep(100)
                }
        }
        // 操作选中扫描状态
        val scanId = renderViewModel.selectedPoint.value?:return
        // Without a selected scan, only the vibration above happens; no height or slider value
        // changes.
        if (scanId.isBlank())return
        // Computes height = baseOffset - value * maxOffset. With baseOffset 2, maxOffset 0.5 and
        // value 0.4 this gives 1.8, and the inverse in syncSliderToScan gives back -(1.8 - 2) /
        // 0.5 = 0.4.
        renderViewModel.setPointCloudTranslateY(scanId, baseOffset + value.toFloat() / -1 * floorAlignVModel.maxOffset)
        // A redraw is requested and then the height change is announced for this scan.
        renderViewModel.requestRender.postValue(true)
        renderViewModel.notifyPointCloudHeightChange(scanId)
        // The slider value is stored as given, without the [-1, 1] clamp that the height observer
        // applies.
        currentData.xOffset = value
    }

    /**
     * Sets xOffset to the slider position that matches the scan's current height, relative to
     * baseOffset.
     */
    private fun syncSliderToScan(scanId:String){
        // The 0.0 reset is overwritten on the next assignment unless that assignment throws.
        if (scanId.isNotEmpty()){
            currentData.xOffset = 0.0
        }
        // A null height counts as 0, which gives a slider value of baseOffset / maxOffset.
        val curOffset = renderViewModel.getPointCloudTranslateY(scanId)
        val result = (curOffset ?: 0f) - baseOffset
        // Any exception from the division is printed and swallowed. xOffset then keeps its
        // previous value, which is 0.0 for a non-empty id.
        try {
            currentData.xOffset = (-1 * (result / floorAlignVModel.maxOffset)).toDouble()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 结束手动对齐
     */
    private fun finishManualAlign() {
        // Outside manual-align mode, only the display mode is restored.
        if (commonShootVModel.manualAlignMode.value == true) {
            renderViewModel.autoFlowLocation.postValue(true)
            // changed = true here, whereas every cancel path passes false.
            renderViewModel.finishMultiAlign(changed = true)
            // Records that a manual alignment has been finished at least once.
            shootGuideVModel.setFirstManualAlignFinished(true)
        }
        // Runs on every finish, so the editor always returns to display mode.
        renderViewModel.setOperateMode(operateMode = OperateMode.DISPLAY)
    }

}
