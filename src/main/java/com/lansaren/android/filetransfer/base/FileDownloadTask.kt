/*
 * Downloads a list of files through the client's transfer and retries files that have not
 * finished. Every event is reported to the callback on the main thread. run holds the shared lock
 * for the whole pass, and doDownload keeps local lists of finished and failed files. The pass ends
 * with one final callback, chosen by whether any failures remain.
 */
package com.lansaren.android.filetransfer.base

import android.content.Context
import android.util.Log

class FileDownloadTask(
    private val lock: Any,
    private val client: TransferClient,
    private val context: Context,
    private val fileEntities: List<FileEntity>,
    private val credentialId: String,
    private val callback: DownloadCallback
) {


    private fun doDownload() {
        // Keyed by file id, so a later failure of the same file replaces its earlier exception.
        val exceptionList: MutableMap<String, Throwable> = mutableMapOf() // key -> id
        val finishList: MutableList<FileEntity> = mutableListOf()
        val failureList: MutableList<FileEntity> = mutableListOf()

        // Each file appears 1 + getMaxConcurrency() times in order. With files A and B and a
        // concurrency of 2, the list is A, B, A, B, A, B, so each file gets up to three attempts.
        val taskList: MutableList<FileEntity> = mutableListOf<FileEntity>().apply {
            addAll(fileEntities)
            repeat(client.getMaxConcurrency()) { addAll(fileEntities) }
        }
        for (task in fileEntities) {
        }
        // 重试
        taskList.forEachIndexed { _, fileEntity ->
            if (finishList.contains(fileEntity)) {
                // Once a file is in finishList, its later copies in taskList are skipped.
                client.log("已经下载完成，不重新下载 ${fileEntity.path}")
                return@forEachIndexed
            }
            if (failureList.contains(fileEntity)) {
                client.log("重新开始下载 ${fileEntity.path}")
            } else {
                client.log("开始下载 ${fileEntity.path}")
            }
            // The same lock that run holds is passed along, and the credential is fetched only
            // through getCredentialMethod.
            client.transfer.download(context,
                    credentialId,
                    fileEntity,
                    lock,
                    getCredentialMethod = { client.getProjectCredential(credentialId) },
                    onStart = {
                        Executor.postToMainThread {
                            callback.onStart(fileEntity)
                            callback.onDownloadStart()
                        }
                    },
                    onProgress = { Executor.postToMainThread { callback.onProgress(fileEntity, it) } },
                    onSuccess = {
                        client.log("下载完成 ${fileEntity.path}")
                        finishList.add(fileEntity)
                        failureList.removeAll { it == fileEntity }
                        Executor.postToMainThread { callback.onComplete(fileEntity) }
                    },
                    onFailure = {
                        client.log("下载失败,加入到下载失败列表 ${fileEntity.path} \n${Log.getStackTraceString(it)}")
                        failureList.add(fileEntity)
                        exceptionList[fileEntity.id] = it
                        Executor.postToMainThread { callback.onError(fileEntity, it) }
                    },
                    onState = { client.log(it) })
        }

        // onSuccess removes every copy of a file from failureList, so only files that never
        // succeeded remain here.
        if (failureList.isEmpty()) {
            Executor.postToMainThread { callback.onCancel() }
        } else {
            // The error reported is the latest exception stored for the last failed file. If none
            // was stored, a generic Throwable is sent instead.
            val o: Throwable? = exceptionList[failureList.last().id]
            client.log("下载最终失败 \n ${Log.getStackTraceString(o)}")
            Executor.postToMainThread { callback.onFailure(o ?: Throwable("下载失败")) }
        }
    }

    fun run() {
        synchronized(lock) { doDownload() }
    }
}
