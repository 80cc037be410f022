/*
 * Bridges ProjectCheckerManager callbacks to the fragment by wrapping each check result in a
 * CheckResultHandler and each recover result in a RecoverResultHandler, then passing it to
 * postWrapped. Both handlers get the same Ref to the loading dialog. A dialog that
 * CheckResultHandler stores in that Ref before starting recovery is therefore the one
 * RecoverResultHandler later dismisses.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.checker.ProjectCheckerManager
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.widget.CommonLoadingDialog
import kotlin.jvm.internal.Ref

internal class CheckProjectCallback(
    private val data: ProjectModel,
    private val loadingDialog: Ref.ObjectRef<CommonLoadingDialog>,
    private val fragment: ProjectListFragment,
    private val projectCheckerManager: ProjectCheckerManager
) : ProjectCheckerManager.ProjectCheckerManagerCallback {
    override fun onCheckResult(checkResultModel: ProjectCheckerManager.CheckResultModel) {
        postWrapped(CheckResultHandler(
            data,
            checkResultModel,
            loadingDialog,
            fragment,
            projectCheckerManager
        ))
    }

    override fun onRecoverResult(recoverResultModel: ProjectCheckerManager.RecoverResultModel) {
        postWrapped(RecoverResultHandler(
            loadingDialog,
            recoverResultModel,
            data,
            fragment
        ))
    }
}
