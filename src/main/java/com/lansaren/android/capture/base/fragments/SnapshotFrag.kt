/*
 * Keeps an undo history of snapshots for manual point-cloud alignment and replays restored
 * snapshots onto the renderer. Three view models are looked up in the activity's ViewModelStore
 * and built through a reflective factory. onViewModelAvailable wires the observers: mode changes
 * add a baseline entry, set lastSnapshot or clear the history, while height changes, touch presses
 * and touch releases add entries. Snapshots restored by SnapshotVModel come back through
 * restoredSnapshot and are applied through applyManualAlignSnapshot.
 */
package com.lansaren.android.capture.base.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.R
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.models.OnPointCloudTouchEvent
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.SnapshotVModel
import com.ellario.android.viewmodel.model.snapshot.ManualAlignSnapshot

class SnapshotFrag : BaseFragment() {

    /**
     * The store and factory lambdas call requireActivity(), which throws IllegalStateException if
     * evaluated while the fragment is not attached.
     */
    private val snapshotVModelLazy = ViewModelLazy(SnapshotVModel::class, { requireActivity().viewModelStore }, { moduleViewModelFactory() })
    private val renderViewModelLazy = ViewModelLazy(RenderViewModel::class, { requireActivity().viewModelStore }, { moduleViewModelFactory() })
    private val commonShootVModelLazy = ViewModelLazy(CommonShootVModel::class, { requireActivity().viewModelStore }, { moduleViewModelFactory() })

    val renderViewModel: RenderViewModel by renderViewModelLazy
    val commonShootVModel: CommonShootVModel by commonShootVModelLazy
    val snapshotVModel: SnapshotVModel by snapshotVModelLazy

    // 通过 ModuleScope 构造 ViewModel，并绑定 activity 的 ViewModelStore 与 CommonViewModel
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Each model class must have a public constructor taking ModuleScope and public bindStore
        // and bindCommonViewModel methods. The new model is bound to the activity store and to
        // commonViewModel before it is returned. NoSuchMethodException and
        // InvocationTargetException are not caught here and propagate unchanged.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(getFragmentModuleScope())
                modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(model, requireActivity().viewModelStore)
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(model, commonViewModel)
                return model
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }

    override fun layoutRes(): Int = R.layout.cbase_layout_fragment_snapshot

    override fun onViewModelAvailable(view: View) {

        // 恢复快照
        snapshotVModel.restoredSnapshot.observe(viewLifecycleOwner) { snapshot ->
            RsLog.logSnapshot("恢复快照 $snapshot")
            // Only ManualAlignSnapshot is applied; any other snapshot type is logged and otherwise
            // ignored.
            when (snapshot) {
                is ManualAlignSnapshot -> applyManualAlignSnapshot(snapshot)
            }
        }

        // 模式改变
        renderViewModel.operateMode
            .observe(viewLifecycleOwner) { operateMode ->
                if (operateMode == OperateMode.MULTI_EDITOR) {
                    // Entering MULTI_EDITOR adds a state-only snapshot with no scan id or
                    // transform set, as a starting entry in the history.
                    snapshotVModel.addSnapshot(ManualAlignSnapshot().apply { onlyStateSnapshot = true })
                } else if (operateMode == OperateMode.MULTI_EDITOR_FORCE) {
                    // MULTI_EDITOR_FORCE adds nothing to the history and only overwrites
                    // lastSnapshot. It does so only when a scan is selected and its matrix lookup
                    // returns non-null.
                    val selectedScanId = renderViewModel.selectedPoint.value
                    selectedScanId?.let {
                        val selectedScanTransform = renderViewModel.getPointCloudMatrix(it)
                        selectedScanTransform?.run {
                            RsLog.logSnapshot("初始化 记录点云快照 $selectedScanId transform = ${selectedScanTransform.contentToString()}")
                            snapshotVModel.lastSnapshot = ManualAlignSnapshot().apply {
                                this.selectedScanId = selectedScanId
                                this.selectedScanTransform = selectedScanTransform
                                onlyStateSnapshot = true
                            }
                        }
                    }
                } else if (operateMode == OperateMode.DISPLAY) {
                    // Returning to DISPLAY discards the whole snapshot history.
                    snapshotVModel.clearSnapshots()
                }
            }

        // 点云的高度发生改变，记录高度变化快照
        renderViewModel.onPointCloudHeightChange.observe(viewLifecycleOwner) {
            RsLog.logSnapshot("点云高度改变 $it")
            // The emitted value is the id of the scan whose height changed. A full snapshot, not
            // marked state-only, records its matrix after the change.
            val selectedScanId = it

            val selectedScanTransform = renderViewModel.getPointCloudMatrix(it)
            selectedScanTransform?.run {
                RsLog.logSnapshot("记录点云快照 $selectedScanId transform = ${selectedScanTransform.contentToString()}")
                snapshotVModel.addSnapshot(ManualAlignSnapshot().apply {
                    this.selectedScanId = selectedScanId
                    this.selectedScanTransform = selectedScanTransform
                })
            }
        }

        renderViewModel.onPointCloudTouchEvent.observe(viewLifecycleOwner) {
            RsLog.logDebug("jkl, onPointCloudTouchEvent.observe, shootVModel.isInManualAlignMode=${commonShootVModel.isManualAlignModeOn}")
            // Touch events are ignored unless manual align mode is on, and null events are
            // dropped.
            if (commonShootVModel.isManualAlignModeOn) {
                val event = it ?: return@observe
                when (event.action) {
                    OnPointCloudTouchEvent.Action.DOWN -> {
                        RsLog.logSnapshot("点云 ${event.scanId} 被选中")
                        val latestSnapshot = snapshotVModel.getLatestSnapshot()
                        // A press on the scan already held by the latest snapshot is skipped, so
                        // repeated taps add no duplicate entries. For example, if the latest
                        // snapshot holds scan A, a DOWN on A returns early, while a DOWN on B
                        // records a new state-only entry for B.
                        if (latestSnapshot is ManualAlignSnapshot && latestSnapshot.selectedScanId == event.scanId) {
                            RsLog.logSnapshot("点云 ${event.scanId} 与之前选中的点云相同，不记录 snapshot")
                            return@observe
                        }

                        // The entry is skipped if the renderer returns no matrix for the touched
                        // scan.
                        val selectedScanTransform = renderViewModel.getPointCloudMatrix(event.scanId)
                        selectedScanTransform?.run {
                            RsLog.logSnapshot("记录点云快照 ${event.scanId} DOWN currentTransform = ${selectedScanTransform.contentToString()}")
                            snapshotVModel.addSnapshot(ManualAlignSnapshot().apply {
                                this.selectedScanId = event.scanId
                                this.selectedScanTransform = selectedScanTransform
                                onlyStateSnapshot = true // 只作状态记录。
                            })
                        }
                    }

                    // A release records the transform after the drag as a full snapshot. Together
                    // with the state-only entry written on DOWN, it brackets one move.
                    OnPointCloudTouchEvent.Action.UP -> {
                        // 记录一个快照。记录选中的点云的 transform
                        val selectedScanTransform = renderViewModel.getPointCloudMatrix(event.scanId)
                        selectedScanTransform?.run {
                            RsLog.logSnapshot("记录点云快照 ${event.scanId} move 结束 currentTransform = ${selectedScanTransform.contentToString()}")
                            snapshotVModel.addSnapshot(ManualAlignSnapshot().apply {
                                this.selectedScanId = event.scanId
                                this.selectedScanTransform = selectedScanTransform
                            })
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }


    /**
     * An empty selectedScanId only clears the selection. Otherwise the scan is selected, its
     * stored matrix is written back with updateCenterMatrixAt, and a redraw is requested;
     * postValue queues the request onto the main thread.
     */
    fun applyManualAlignSnapshot(snapshot: ManualAlignSnapshot) {
        if (snapshot.selectedScanId.isNotEmpty()) {
            renderViewModel.setSelectedPoint(snapshot.selectedScanId)
            renderViewModel.updateCenterMatrixAt(snapshot.selectedScanId, snapshot.selectedScanTransform)
            renderViewModel.requestRender.postValue(true)
        } else {
            renderViewModel.setSelectedPoint("")
        }
    }

    /**
     * Only delegates to BaseFragment. The observers were registered with viewLifecycleOwner, so
     * they end with the view's lifecycle without explicit removal.
     */
    override fun onDestroyView() {

        super.onDestroyView()
    }

}
