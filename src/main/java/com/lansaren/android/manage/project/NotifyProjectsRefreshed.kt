/*
 * When invoked, reports a new ProjectsDataResult that keeps the key, size and exception of result
 * but carries tempListLocal as its projects; result itself is not modified.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectModel

class NotifyProjectsRefreshed(
    private val callback: DataCallback,
    private val result: ProjectsDataResult,
    private val tempListLocal: List<ProjectModel>
) : () -> Unit {
    override fun invoke() {
        callback.onProjectsLoaded(
            ProjectsDataResult(
                result.key,
                result.size,
                tempListLocal,
                result.exception
            )
        )
    }
}
