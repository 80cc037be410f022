package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.ProjectMixResult

/**
 * 融合结果的处理
 */
class MixResultApplyHandler(private val fragment: ProjectListFragment) :
    Function2<ProjectMixResult, Int, Unit> {
    override fun invoke(p1: ProjectMixResult, p2: Int) {
        fragment.createProjectFuncDialog(p1, p2)
        // The function dialog, if one exists, is shown again after the mix result is applied.
        fragment.funcDialog?.show2()
    }
}
