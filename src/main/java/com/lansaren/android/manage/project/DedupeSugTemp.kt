/*
 * Invoking it sends the callback the temporary list with repeated names dropped, keeping each
 * name's first entry and null alongside.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.SugProjectModel

class DedupeSugTemp(private val sugCallback: SugCallback, private val tempList: List<SugProjectModel>) :
    () -> Unit {
    override fun invoke() {
        sugCallback.onSugResult(
            ProjectsSugResult(tempList.distinctBy
            {
                it.name
            }, null)
        )
    }
}
