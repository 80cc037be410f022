/*
 * Builds the unsynced-closeup dialog: its positive button reopens the sync snack bar for the given
 * count, and its negative button skips syncing and opens the rename view.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig

class SyncDialogConfig(private val shootViewModel: ShootViewModel, private val count: Int) :
    (CommonDialogModelConfig) -> Unit {
    override fun invoke(it: CommonDialogModelConfig) {
        it.title = "特写照片数据未全部同步"
        it.message =
            "当前项目中存在未同步的数据，请同步完整后再提交处理。"
        it.positiveAction = AcknowledgeSyncButton(shootViewModel, count)
        it.negativeAction = SkipSyncButton(shootViewModel)
    }
}
