/*
 * On a null exception, notifies CaptureGlobal that the project was updated and changed, then
 * finishes the activity. A non-null exception does nothing.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.RsException

internal class ProjectUpdatedFinishAction(private val activity: GaloisShootActivity) : ((RsException?) -> Unit) {
    override operator fun invoke(rsException: RsException?) {
        if (rsException == null) {
            CaptureGlobal.onProjectUpdated(activity.projectDataModel.projectModel)
            CaptureGlobal.onProjectChanged(activity.projectDataModel.requireProjectModel())
            activity.finish()
        }
    }
}
