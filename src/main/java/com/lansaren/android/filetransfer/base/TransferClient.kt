/*
 * Manages file uploads grouped by upload project id, tracking each project's live tasks in a map
 * so that cancelProject can stop them together. Credential lookups share a single lock, so only
 * one runs at a time. submitProject asks the transfer backend to finalize a project and reports
 * the result to the callback.
 */
package com.lansaren.android.filetransfer.base

import android.content.Context
import android.util.Log
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.runSafely
import java.util.concurrent.ConcurrentHashMap

class TransferClient(
    val context: Context,
    val transferConfig: TransferConfig,
    val transfer: ITransfer,
    val credentialProvider: CredentialProvider,
    val logger:((String) -> Unit)?,
) {

    private val lock = Any()
    /**
     * Maps an upload project id to its tasks; structural changes are made while holding this map's
     * monitor.
     */
    private val uploadTasks = ConcurrentHashMap<String, MutableList<IFileUploadTask>>()

    fun cancelProject(uploadProjectId:String){
        // Both this removal and the append in startFileUpload lock the map, so a task cannot be
        // added to a list that is being detached.
        val tasks = synchronized(uploadTasks) { uploadTasks.remove(uploadProjectId) }
        tasks?.forEach {
            it.cancel()
        }
    }

    fun cancelUpload(uploadId:String) {
        // Only clears the cached credentials for this id; running tasks keep going.
        credentialProvider.clearCache(uploadId)
    }

    fun getProjectCredential(projectId:String) = synchronized(lock){
        credentialProvider.getCredential(projectId)
    }

    fun getScanCredential(scanId:String) = synchronized(lock){
        credentialProvider.getDeviceProductCredential(scanId)
    }

    fun getMaxConcurrency():Int{
        return transferConfig.maxConcurrency
    }

    fun log(msg: String){
        logger?.invoke("rsUpload $msg")
    }

    fun submitProject(uploadProjectId: String, uploadCallback: UploadCallback){
        runSafely {
            // Passes an empty file list; a null result means success, and any throwable is logged
            // with its stack trace and sent to onError.
            val e = transfer.onFilesUploaded(uploadProjectId, listOf())
            if (e == null) {
                uploadCallback.onSuccess()
            } else {
                log("上传最终失败，submit 失败\n ${Log.getStackTraceString(e)}")
                uploadCallback.onError(e)
            }
        }
    }

    /**
     * 上传文件列表
     *
     */
    @Deprecated("")
    fun startUpload(
        uploadProjectId: String,
        files: List<FileEntity>,
        info:UploadedInfo? = null,
        uploadCallback: UploadCallback,
    ): FileUploadTask {
        val task = FileUploadTask(context, uploadProjectId, info, this, files, uploadCallback)
        task.start()
        // Replaces any existing list for the project, so cancelProject can no longer reach tasks
        // registered earlier.
        uploadTasks.put(uploadProjectId, mutableListOf(task))
        return task
    }

    /***
     * 新逻辑上传文件
     */
     fun startFileUpload(uploadProjectId: String,fileEntity: FileEntity,uploadCallback: UploadCallback): FileUploadTaskNew {
         val futn = FileUploadTaskNew(context,uploadProjectId,this,fileEntity,uploadCallback)
         synchronized(uploadTasks) {
             // Creates the project's list on first use, so several files of one project end up in
             // the same list.
             uploadTasks.getOrPut(uploadProjectId) { mutableListOf() }.add(futn)
         }
         // The task is registered before the upload call, so cancelProject can find it while the
         // upload runs.
         futn.uploadSynchronized()
         return futn
    }


}
