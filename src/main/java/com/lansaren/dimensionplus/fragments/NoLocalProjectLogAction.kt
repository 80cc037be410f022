/*
 * Shows a fixed string resource as a dialog toast and reports that same string as the error detail
 * of a create-project log through DigHelper.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ProjectCreateVRLogParam
import com.lansaren.dimensionplus.utils.DigHelper

class NoLocalProjectLogAction(
    private val fragment: ProjectListFragment,
    private val localProjectModel: ProjectModel?,
    private val serverProjectId: String
) : () -> Unit {

    override fun invoke() {
        ToastUtil.showDialogToast(fragment.getString(R.string.rs_text_no_local_to_process))
        // localProjectModel may be null, so each local field falls back to an empty string; for
        // example, a null model with server id "42" reports three empty strings and "42".
        DigHelper.getInstance().reportCreateProjectError(
            ProjectCreateVRLogParam(
                localProjectModel?.device_type?.toString() ?: "",
                localProjectModel?.deviceInfo?.deviceId ?: "",
                localProjectModel?.projectId ?: "",
                serverProjectId,
                errorDetail = fragment.getString(R.string.rs_text_no_local_to_process)
            )
        )
    }
}
