/*
 * On a no-argument callback, dismisses the loading dialog, sets the function dialog to unchanged
 * and inactive, and toasts a fixed success string. It then runs an ActiveSpaceAction for the same
 * fragment, project and loading dialog through runLoggedSafely.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.ui.LoadingDialog

class ActiveSpaceCloseSuccessAction(
    private val loadingDialog: LoadingDialog,
    private val fragment: ProjectListFragment,
    private val data: ProjectModel
) : () -> Unit {

    override fun invoke() {
        loadingDialog.dismiss()
        fragment.funcDialog?.setActiveUnchanged(true)
        fragment.funcDialog?.setActive(false)
        ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_active_space_close_success))
        // Runs last, after the dialog state and toast are set, and reuses the loading dialog that
        // was just dismissed.
        runLoggedSafely(ActiveSpaceAction(fragment, data, loadingDialog))
    }
}
