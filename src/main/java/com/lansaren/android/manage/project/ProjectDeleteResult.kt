/*
 * Pairs the non-null ProjectModel that was passed for deletion with an optional RsException, which
 * is null by default.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException

class ProjectDeleteResult(
    val projectModel: ProjectModel,
    val rsException: RsException? = null
) {
    /**
     * Results are equal when the project models match and the exceptions match, including when
     * both exceptions are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectDeleteResult) return false

        if (projectModel != other.projectModel) return false
        if (rsException != other.rsException) return false

        return true
    }

    /**
     * Starts from the project model's hash and folds in the exception's hash, using 0 when the
     * exception is null.
     */
    override fun hashCode(): Int {
        var result = projectModel.hashCode()
        result = 31 * result + (rsException?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProjectDeleteResult(projectModel=$projectModel, rsException=$rsException)"
    }
}
