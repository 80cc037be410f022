/*
 * Callback that, given a mix result and list position, has the fragment build its function dialog
 * and then shows it.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.ProjectMixResult

/**
 * 融合结果的处理
 */
class MixResultApplyHandler(private val fragment: ProjectListFragment) :
    Function2<ProjectMixResult, Int, Unit> {
    override fun invoke(mixResult: ProjectMixResult, position: Int) {
        fragment.createProjectFuncDialog(mixResult, position)
        // If the fragment's funcDialog is null after creation, nothing is shown.
        fragment.funcDialog?.show2()
    }
}
