/*
 * Deferred action that calls the callback with true and a one-element list holding only this
 * resource's id.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.Resource

class DownloadCloseupResourceSucceeded(
    private val callBack: (Boolean, List<String>) -> Unit,
    private val resource: Resource,
) : () -> Unit {

    override fun invoke() {
        callBack.invoke(true, listOf(resource.resourceId))
    }
}
