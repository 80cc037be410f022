/*
 * Holds a finished ProjectCreateResult and passes it to createCallback each time it is invoked.
 */
package com.lansaren.android.manage.project

class NotifyLocalProjectCreated(val createCallback: CreateCallback, val result: ProjectCreateResult) :
    () -> Unit {
    override fun invoke() {
        createCallback.onProjectCreated(result)
    }
}
