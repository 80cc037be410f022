/*
 * When invoked, creates a project on the server returned by manager.serverOf() and then hands the
 * result to createCallback inside postWrapped.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.postWrapped

class CreateProjectTask(
    val manager: ProjectManager,
    val name: String,
    val deviceType: DeviceType,
    val locationType: LocationType,
    val localProjectId: String,
    val createCallback:CreateCallback) : () -> Unit {

    override fun invoke() {
        // The callback is only posted after createProject returns; if that call throws, no
        // callback is posted.
        val result = manager.serverOf().createProject(name, deviceType, locationType, localProjectId)
        postWrapped {
            createCallback.onProjectCreated(result)
        }
    }

}
