/*
 * Base class for storage back ends that move one file at a time on worker threads, with the
 * outcome delivered through callback lambdas. download and uploadFileChecked must be implemented.
 * The other methods have defaults, so a back end overrides only what it needs.
 */
package com.lansaren.android.filetransfer.base

import android.content.Context
import androidx.annotation.WorkerThread
import java.io.IOException
import java.security.NoSuchAlgorithmException

abstract class ITransfer {
    /**
     * Downloads one file (FileDownloadTask). Callback order differs from uploadFileChecked
     * (onSuccess, onFailure, onState), so positional lambdas must be matched with care.
     */
    @WorkerThread
    abstract fun download(
        context: Context,
        downloadId: String,
        fileEntity: FileEntity,
        lock: Any,
        getCredentialMethod: () -> Credential,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
        onState: (String) -> Unit
    )

    /**
     * Returns null by default. The result is a Throwable, with null standing for nothing to
     * report.
     */
    @WorkerThread
    open fun beginBatch(context: Context, uploadProjectId: String, fileEntities: List<FileEntity>, lock: Any, onCancel: () -> Unit, onLog: (Exception) -> Unit): Throwable? = null

    /**
     * Returns null by default; otherwise it gives a Throwable for the batch of uploaded files.
     */
    @WorkerThread
    open fun onFilesUploaded(uploadProjectId: String, uploadedFiles: List<FileEntity>): Throwable? = null

    /**
     * 带校验的上传
     */
    @WorkerThread
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    abstract fun uploadFileChecked(
        context: Context,
        uploadProjectId: String,
        fileEntity: FileEntity,
        lock: Any,
        onCredential: () -> Credential,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onError: (Throwable) -> Unit,
        onLog: (String) -> Unit
    )

    /**
     * Does nothing by default. FileUploadTaskNew calls it before retrying with backup host
     * credentials.
     */
    open fun clearCache(projectId: String){

    }
}
