/*
 * Callback interface that receives a ProjectDeleteResult once a project deletion is reported.
 */
package com.lansaren.android.manage.project

interface DeleteCallback {
    fun onProjectDeleted(result: com.lansaren.android.manage.project.ProjectDeleteResult)
}
