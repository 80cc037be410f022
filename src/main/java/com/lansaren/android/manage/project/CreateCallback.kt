/*
 * Callback interface through which a finished project creation delivers its ProjectCreateResult.
 */
package com.lansaren.android.manage.project

interface CreateCallback {
    fun onProjectCreated(result: com.lansaren.android.manage.project.ProjectCreateResult)
}
