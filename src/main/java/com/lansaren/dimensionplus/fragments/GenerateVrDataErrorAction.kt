/*
 * Shows the message of a project response as a dialog toast; neither the response's error nor its
 * data is read.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.net.DataRepository

class GenerateVrDataErrorAction(
    private val response: DataRepository.RsData<ProjectModel>
) : () -> Unit {

    override fun invoke() {
        ToastUtil.showDialogToast(response.message)
    }
}
