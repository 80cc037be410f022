/*
 * Holds a list of queue time models and an optional exception. The list is compared by content, so
 * two results with equal elements in the same order are equal.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectQueueTimeModel
import com.lansaren.android.model.RsException

class ProjectUpdateResult(val projectQueueTimeModel: List<ProjectQueueTimeModel>, val rsException: RsException?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectUpdateResult) return false

        if (projectQueueTimeModel != other.projectQueueTimeModel) return false
        if (rsException != other.rsException) return false

        return true
    }

    override fun hashCode(): Int {
        // A List's hash depends on its elements, so changing the underlying list after the result
        // is hashed changes its hash.
        var result = projectQueueTimeModel.hashCode()
        result = 31 * result + (rsException?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProjectUpdateResult(projectQueueTimeModel=$projectQueueTimeModel, rsException=$rsException)"
    }
}
