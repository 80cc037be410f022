/*
 * Runs the zip task and puts its FileEntity list on the task manager's queue, blocking while the
 * queue is full.
 */
package com.ellario.android.viewmodel.helper

import com.lansaren.android.filetransfer.base.FileEntity

class ZipTaskRunner(
    private val zipTask: () -> List<FileEntity>,
    private val taskManager: DataManager.TaskManager
) : () -> Unit {
    override fun invoke() {
        val zip = zipTask()
        taskManager.queue.put(zip)
    }
}
