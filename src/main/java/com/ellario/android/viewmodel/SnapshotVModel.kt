/*
 * Keeps an undo-style history of snapshots: initSnapshot stores a baseline in lastSnapshot, and
 * addSnapshot appends later snapshots to the list. addSnapshot skips a snapshot equal to the
 * baseline or to the current top, and publishes each accepted one through recordSnapshot.
 * getLatestSnapshot reads the list top, or the baseline when the list is empty. clearSnapshots
 * drops both and signals observers through onSnapShotCleared.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.ellario.android.viewmodel.model.snapshot.ManualAlignSnapshot
import com.ellario.android.viewmodel.model.snapshot.Snapshot

class SnapshotVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    var lastSnapshot: Snapshot? = null
    val snapshots: MutableList<Snapshot> = mutableListOf()

    private val restoredSnapshotSource by lazy { MutableLiveData<Snapshot>() }
    val restoredSnapshot: LiveData<Snapshot> by lazy { restoredSnapshotSource }

    private val recordSnapshotSource by lazy { MutableLiveData<Snapshot>() }
    val recordSnapshot by lazy { recordSnapshotSource }

    private val clearedFlagSource by lazy { MutableLiveData<Boolean>() }
    val onSnapShotCleared by lazy { clearedFlagSource }

    /**
     * 清空快照
     */
    fun clearSnapshots() {
        snapshots.clear()
        lastSnapshot = null
        // Setting true and then null sends one event to active observers, and leaves null so an
        // observer attached later does not see a stale true.
        onSnapShotCleared.value = true
        onSnapShotCleared.value = null
    }

    fun getLatestSnapshot(): Snapshot? {
        // With an empty list this returns the baseline, and it returns null only when neither
        // exists.
        return snapshots.lastOrNull() ?: lastSnapshot
    }

    /**
     * 记录一个快照
     */
    fun addSnapshot(snapshot: Snapshot) {
        // Checks use equals, so only the baseline and the top are compared; a snapshot equal to an
        // older entry deeper in the list is still added.
        if (lastSnapshot == snapshot) {
            RsLog.logSnapshot("快照和初始化的重复，不添加")
            return
        } else if (getLatestSnapshot() == snapshot) {
            RsLog.logSnapshot("快照顶部重复，不添加")
            return
        }
        snapshots.add(snapshot)
        recordSnapshotSource.value = snapshot
        RsLog.logSnapshot("当前快照为：")
        // Logs the whole list after each add, but only ManualAlignSnapshot entries write a line.
        snapshots.forEach {
            with(it) {
                when(this) {
                    is ManualAlignSnapshot ->
                        RsLog.logSnapshot(
                            "it.selectedScanId=${this.selectedScanId}," +
                                    " it.selectedScanTransform.contentToString()=${this.selectedScanTransform.contentToString()}"
                        )
                }
            }
        }
        RsLog.logSnapshot("当前快照为结束")
    }

    /**
     * 设置初始快照
     */
    fun initSnapshot(snapshot: Snapshot) {
        lastSnapshot = snapshot
    }

}
