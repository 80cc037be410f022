/*
 * Holds a ProjectDeleteResult and hands it to deleteCallback when invoked; it deletes nothing
 * itself.
 */
package com.lansaren.android.manage.project

class NotifyLocalProjectDeleted(
    private val deleteCallback: DeleteCallback,
    private val result: ProjectDeleteResult
) : () -> Unit {
    override fun invoke() {
        deleteCallback.onProjectDeleted(result)
    }
}
