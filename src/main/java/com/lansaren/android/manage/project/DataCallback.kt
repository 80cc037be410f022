/*
 * Listener that receives loaded project lists and, separately, ServerCardResult values keyed by
 * string.
 */
package com.lansaren.android.manage.project

interface DataCallback {
    fun onProjectsLoaded(result: com.lansaren.android.manage.project.ProjectsDataResult)

    fun onCardsLoaded(cards: Map<String, com.lansaren.android.manage.project.ServerCardResult>)
}
