/*
 * StorageProjectModel wraps a ProjectModel for a list adapter with creation and update times, a
 * starred flag and a locked flag. The locked flag defaults to false.
 */
package com.lansaren.dimensionplus.model

import com.lansaren.android.model.ProjectModel
import com.calroto.android.rsadapter.IRsAdapterModel

class StorageProjectModel(
    val projectModel: ProjectModel, var createdAt: Long,
    var updatedAt: Long, var isStarred: Boolean,
    var isLocked: Boolean = false
) : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return type
    }

    companion object {
        val type: Int = 1943094667
    }

}
