/*
 * Skip choice for the sync dialog: opens the rename view and stores a flag that makes
 * SyncCloseupResponseAction skip this dialog afterwards.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.utils.SPUtils
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent

class SkipSyncAction(private val shootViewModel: ShootViewModel) : () -> Unit {
    override fun invoke() {
        shootViewModel.invokeGetMainViewModel().dispatchIntent(MainViewIntent.OpenRenameView)
        SPUtils.put("sync_handle_closeup_dialog_enable", true)
    }
}
