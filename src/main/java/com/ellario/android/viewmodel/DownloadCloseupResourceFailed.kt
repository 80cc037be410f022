/*
 * Deferred action that calls the callback with false and a one-element list holding only this
 * resource's id.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.Resource

class DownloadCloseupResourceFailed(
    private val callBack: (Boolean, List<String>) -> Unit,
    private val resource: Resource,
) : () -> Unit {

    override fun invoke() {
        callBack.invoke(false, listOf(resource.resourceId))
    }
}
