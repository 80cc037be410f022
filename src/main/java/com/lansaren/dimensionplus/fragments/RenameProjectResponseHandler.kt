/*
 * Handles the server's reply to a project rename inside postWrapped. On success it renames the
 * local copy through the fragment, if there is one, and reports by toast. It also sets the new
 * name on the server-side model and refreshes that item. On error it logs the error and shows the
 * failure toast.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.EmptyDataModel
import com.lansaren.dimensionplus.net.DataRepository

/**
 * 项目重命名 响应处理
 */
class RenameProjectResponseHandler(private val localProjectModel: ProjectModel?,
                                   private val name: String,
                                   private val fragment: ProjectListFragment,
                                   private val serverProjectModel: ProjectModel?) :
    Function1<DataRepository.RsData<EmptyDataModel?>, Unit> {
    override fun invoke(it: DataRepository.RsData<EmptyDataModel?>) {
        postWrapped {
            if (it.error == null) {
                localProjectModel?.let {
                    // With a local model, the toast waits for modifyLocalName's callback, so a
                    // failed local write shows the failure toast even though the server accepted
                    // the rename.
                    fragment.modifyLocalName(localProjectModel, name
                    ) { succeed ->
                        if (succeed) {
                            ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_project_rename_succeed))
                            // Here it is the local model from the let, not the response.
                            fragment.notifyLocalItem(it)
                        } else {
                            ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_project_rename_failed))
                        }
                    }
                } ?: kotlin.run {
                    // With no local copy, server success alone counts as a successful rename.
                    ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_project_rename_succeed))
                }
                // This runs whatever the local result is, so the server item is renamed even if
                // the local write fails or has not finished.
                serverProjectModel?.let {
                    it.projectName = name
                    fragment.notifyItem(serverProjectModel)
                }
            } else {
                RsLog.logDefault("Rename failed e = ${it.error}")
                ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_project_rename_failed))
            }
        }
    }
}
