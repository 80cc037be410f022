/*
 * Cancels the shoot controller's tasks before calling the exit function, and the Job that function
 * returns is discarded.
 */
package com.lansaren.android.module.galois

import kotlinx.coroutines.Job

internal class CancelTasksThenExitAction(private val activity: GaloisShootActivity,private val doExit: () -> Job) : (() -> Unit) {
    override operator fun invoke() {
		activity.shootController.cancelAllTasks()
		doExit()
    }
}
