/*
 * Function object that, when invoked, delivers a prepared map of server card results to callback.
 */
package com.lansaren.android.manage.project

class NotifyCardsRefreshed(
    val callback: DataCallback,
    private val serverData: Map<String, ServerCardResult>
) : () -> Unit {
    override fun invoke() {
        callback.onCardsLoaded(serverData)
    }
}
