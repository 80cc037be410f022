/*
 * When invoked, passes the stored ProjectDeleteResult to deleteCallback; no deletion work happens
 * here.
 */
package com.lansaren.android.manage.project

class NotifyProjectDeleted(private val deleteCallback: DeleteCallback, private val result: ProjectDeleteResult) : () -> Unit {
    override fun invoke() {
        deleteCallback.onProjectDeleted(result)
    }
}
