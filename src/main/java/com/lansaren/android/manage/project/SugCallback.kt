/*
 * Receives the suggestion list or the exception in a ProjectsSugResult.
 */
package com.lansaren.android.manage.project

interface SugCallback {
    fun onSugResult(projectsSugResult: ProjectsSugResult)
}
