/*
 * Receives task events; onCancel covers both failed tasks and cancelled groups.
 */
package com.lansaren.filecompressor

interface RSCompressCallback  {
    fun onStart(task :RSCompressTask)
    fun onSuccess(task: RSCompressTask)
    fun onCancel(task: RSCompressTask)
    fun onGroupComplete(task: RSGroupCompleteTask)
}
