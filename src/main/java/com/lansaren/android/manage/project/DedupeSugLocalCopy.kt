/*
 * Invoking it reports the given local suggestions to the callback with repeated names dropped,
 * keeping each name's first entry and null alongside.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.SugProjectModel

class DedupeSugLocalCopy(private val sugCallback: SugCallback, private val keyLocalData: List<SugProjectModel>) :
    () -> Unit {
    override fun invoke() {
        sugCallback.onSugResult(
            ProjectsSugResult(keyLocalData.distinctBy
            {
                it.name
            }, null)
        )
    }
}
