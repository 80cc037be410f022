/*
 * Invoking it re-reports the result's data with repeated names dropped, first entry kept;
 * result.data must be non-null or the !! throws.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.SugProjectModel

class DedupeSugResult(private val sugCallback: SugCallback, private val result: ProjectsSugResult) :
    () -> Unit {
    override fun invoke() {
        sugCallback.onSugResult(
            ProjectsSugResult(result.data!!.distinctBy
            {
                it.name
            }, null)
        )
    }
}
