/*
 * Counterpart of NotifyItemAction for the local side. It sets localProject on a ProjectMixResult,
 * which clears it when newLocalModel is null, then redraws that model's row, found by indexOf in
 * adapter.models.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.ProjectModel
import com.calroto.android.rsadapter.IRsAdapterModel

internal class NotifyLocalItemAction(
    private val mixModel: IRsAdapterModel,
    private val newLocalModel: ProjectModel?,
    private val fragment: ProjectListFragment
) : () -> Unit {
    override fun invoke() {
        if (mixModel is ProjectMixResult) {
            mixModel.localProject = newLocalModel
        }
        fragment.adapter.notifyItemChanged(
            fragment.adapter.models.indexOf(mixModel)
        )
    }
}
