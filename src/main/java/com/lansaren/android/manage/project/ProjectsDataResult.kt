/*
 * Generated equality covers all five fields, and @Keep keeps the class through code shrinking.
 */
package com.lansaren.android.manage.project

import androidx.annotation.Keep
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException

@Keep
data class ProjectsDataResult(val key: String = "", val size: Int = 0, var data: List<ProjectModel>? = null, val exception: RsException? = null, var hasNet: Boolean = true) {

}
