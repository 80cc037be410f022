/*
 * Uploads project files to Alibaba Cloud OSS for the ITransfer contract, using a single put or a
 * multipart upload depending on file size. uploadFileChecked reads the endpoint, keys, bucket and
 * prefix from the credential map and builds one OSSClient per project on first use. It then starts
 * an asynchronous request, records its task in uploadTasks, and blocks the calling thread on lock
 * until a completion callback calls notifyAll. beginBatch cancels recorded tasks by file id,
 * clearCache drops the project's client, and finished uploads are passed to the submit function
 * given to the constructor.
 */
package com.lansaren.android.filetransfer.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.CannedAccessControlList
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.alibaba.sdk.android.oss.model.CreateBucketRequest
import com.alibaba.sdk.android.oss.model.CreateBucketResult
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.lansaren.android.filetransfer.base.Credential
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.ITransfer
import com.lansaren.android.filetransfer.base.normalizePath
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * submit receives the project id and the uploaded entities, and its Throwable? result is returned
 * unchanged from onFilesUploaded.
 */
open class OssFileTransfer(private val submit: (String, List<FileEntity>) -> Throwable?) : ITransfer() {

    /**
     * Binds the self-referencing generic parameter of MultipartUploadRequest to this class, so the
     * multipart progress callback below can be typed with a concrete request class.
     */
    class OssDivideUploadRequest(bucketName: String?, objectKey: String?, uploadFilePath: String?) :
        MultipartUploadRequest<OssDivideUploadRequest>(bucketName, objectKey, uploadFilePath)


    override fun onFilesUploaded(projectId: String, uploadedFiles: List<FileEntity>): Throwable? {
        return submit(projectId, uploadedFiles)
    }

    /**
     * Removing the cached client means the next upload for this project builds a new OSSClient,
     * reads the endpoint again and sends the bucket creation request again.
     */
    override fun clearCache(projectId: String) {
        super.clearCache(projectId)
        ossClientCache.remove(projectId)
    }


    // OSS clients per project
    val ossClientCache by lazy { ConcurrentHashMap<String, OSSClient>() }

    override fun download(
        context: Context,
        downloadId: String,
        fileEntity: FileEntity,
        lock: Any,
        onCredential: () -> Credential,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onSuccess: () -> Unit,
        onFailed: (Throwable) -> Unit,
        onLog: (String) -> Unit,
    ) {

    }

    /**
     * Blocks until the upload ends: exactly one of onSuccess or onFailed is called from an SDK
     * callback, and that callback then wakes the waiting thread through lock.
     */
    override fun uploadFileChecked(
        context: Context,
        projectId: String,
        fileEntity: FileEntity,
        lock: Any,
        onCredential: () -> Credential,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onFailed: (Throwable) -> Unit,
        onLog: (String) -> Unit,
    ) {
        // The map is read once here for the endpoint, bucket and prefix. The client's token
        // provider below calls onCredential again on each token request, so later keys come from
        // fresh credentials.
        val map = onCredential().values
        // accessKey holds the "host" entry and is used as the OSSClient endpoint. A missing or
        // empty host falls back to the built-in Beijing endpoint.
        val accessKey = map["host"]?.takeIf { it.isNotEmpty() } ?: "https://oss-cn-beijing.aliyuncs.com"
        // Each value comes from the capitalised key when that key is present and from the
        // lower-case alternative otherwise. For example, a map with only "secretId" yields its
        // value here.
        val TmpSecretId: String? = map[if (map["TmpSecretId"] == null) "secretId" else "TmpSecretId"]
        val TmpSecretKey: String? = map[if (map["TmpSecretKey"] == null) "secretKey" else "TmpSecretKey"]
        val SessionToken: String? = map[if (map["SessionToken"] == null) "token" else "SessionToken"]
        val Bucket: String? = map[if (map["Bucket"] == null) "bucket" else "Bucket"]
        val Prefix: String? = map[if (map["Prefix"] == null) "prefix" else "Prefix"]
        // A client is built only when the project has none cached, so the endpoint and the bucket
        // creation below depend on the first upload's credentials.
        if (ossClientCache[projectId] == null) {
            val ossClient = OSSClient(context, accessKey, object : OSSFederationCredentialProvider() {
                // The SDK calls this when it needs a token, and each call asks onCredential for a
                // new map using the same key fallbacks as above.
                override fun getFederationToken(): OSSFederationToken {
                    val map = onCredential().values
                    val TmpSecretId: String? = map[if (map["TmpSecretId"] == null) "secretId" else "TmpSecretId"]
                    val TmpSecretKey: String? = map[if (map["TmpSecretKey"] == null) "secretKey" else "TmpSecretKey"]
                    val SessionToken: String? = map[if (map["SessionToken"] == null) "token" else "SessionToken"]
                    // endTime is read as epoch seconds. If it is missing or not a number, the
                    // expiry is ten seconds from now; for example, currentTimeMillis 5,000,000
                    // gives 5,010.
                    val expired = map["endTime"]?.toLongOrNull() ?: ((System.currentTimeMillis() / 1000) + 10)
                    return OSSFederationToken(TmpSecretId, TmpSecretKey, SessionToken, expired)
                }
            })
            // The client is cached before the bucket request is issued, and the upload below looks
            // it up again through the cache.
            ossClientCache[projectId] = ossClient

            // 创建Bucket请求。
            val createBucketRequest = CreateBucketRequest(Bucket)
            // 设置Bucket权限为私有。
            createBucketRequest.setBucketACL(CannedAccessControlList.Private)
            // 指定创建Bucket所在的区域。
            createBucketRequest.setLocationConstraint("oss-cn-beijing")
            // 异步执行创建Bucket请求。
            ossClient.asyncCreateBucket(createBucketRequest, object : OSSCompletedCallback<CreateBucketRequest?, CreateBucketResult?> {
                // Bucket creation only logs its outcome. The upload does not wait for it and is
                // not stopped by its failure.
                override fun onSuccess(request: CreateBucketRequest?, result: CreateBucketResult?) {
                    // locationConstraint为Bucket所在的数据中心
                    onLog("oss上传onSuccess locationConstraint" + (request?.locationConstraint))
                }

                override fun onFailure(
                    request: CreateBucketRequest?,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // 请求异常。
                    clientExcepion?.printStackTrace()
                    if (serviceException != null) {
                        // 服务异常。
                        onLog("oss上传onFail ErrorCode" + serviceException.errorCode)
                        onLog("oss上传onFail RequestId" + serviceException.requestId)
                        onLog("oss上传onFail HostId" + serviceException.hostId)
                        onLog("oss上传onFail RawMessage" + serviceException.rawMessage)
                    }
                }
            })
        }

        // prepareMillis holds the file size in bytes. File.length returns 0 for a missing file, so
        // such a path takes the single-put branch.
        var prepareMillis = File(fileEntity.path).length()
        OSSLog.logDebug("oss上传 bucket=" + Bucket + " prefix fileEntity.s3Path=" + Prefix + fileEntity.s3Path + " fileEntity.path=" + fileEntity.path, false)
        // Files above 1 MB are uploaded in parts: 1 MB parts up to 10 MB, 2 MB parts above.
        if (prepareMillis > 1048576L) {
            // oss - 分片
            val objectName = (Prefix + fileEntity.s3Path).normalizePath().removePrefix("/")
            // The object key is the prefix joined with s3Path and normalised, with one leading
            // slash removed. A normalised "/a/b.bin" becomes "a/b.bin".
            val multipartRequest = OssDivideUploadRequest(Bucket, objectName, fileEntity.path)
            if (prepareMillis > 1048576L) {
                // Up to 10 MiB the parts are 1 MiB, and above that they are 2 MiB. A 5 MiB file
                // therefore goes in 5 parts and a 20 MiB file in 10.
                if (prepareMillis <= 10485760L) {
                    multipartRequest.setPartSize(1048576L);
                } else {
                    multipartRequest.setPartSize(2097152L);
                }
            }
            // Multipart progress is only written to the SDK log, so onProgress is not called on
            // this path.
            multipartRequest.setProgressCallback(object : OSSProgressCallback<OssDivideUploadRequest> {
                override fun onProgress(request: OssDivideUploadRequest, currentSize: Long, totalSize: Long) {
                    OSSLog.logDebug("[testMultipartUpload] - $currentSize $totalSize", false)
                }
            })
            // Each outcome runs under lock: report the result, drop the task entry, then call
            // notifyAll to release the thread waiting at the end of uploadFileChecked.
            val completedCallback = object : OSSCompletedCallback<MultipartUploadRequest<*>, CompleteMultipartUploadResult> {
                override fun onSuccess(resultReq: MultipartUploadRequest<*>?, result: CompleteMultipartUploadResult?) {
                    onLog("ETag" + result?.eTag)
                    onLog("RequestId" + result?.requestId)
                    synchronized(lock) {
                        // The key reported to onSuccess prefers the key in the completion result,
                        // then the request's key, and falls back to an empty string.
                        val objectName = result?.objectKey ?: resultReq?.objectKey ?: ""
                        onSuccess(objectName)
                        uploadTasks.remove(fileEntity.id)
                        // 结束阻塞
                        (lock as Object).notifyAll()
                    }
                }

                // A client exception is handled first, and in that case any service exception is
                // ignored. A service exception is logged field by field before being reported.
                override fun onFailure(request: MultipartUploadRequest<*>?, clientException: ClientException?, serviceException: ServiceException?) {
                    // 请求异常。
                    if (clientException != null) {
                        clientException.printStackTrace()
                        synchronized(lock) {
                            onFailed(clientException)
                            uploadTasks.remove(fileEntity.id)
                            (lock as Object).notifyAll()
                        }
                    } else if (serviceException != null) {
                        // 服务异常。
                        onLog("ErrorCode 1 :" + serviceException.errorCode)
                        onLog("RequestId 1 :" + serviceException.requestId)
                        onLog("HostId 1 :" + serviceException.hostId)
                        onLog("RawMessage 1 :" + serviceException.rawMessage)
                        synchronized(lock) {
                            onFailed(serviceException)
                            uploadTasks.remove(fileEntity.id)
                            // 结束阻塞
                            (lock as Object).notifyAll()
                        }
                    }
                }
            }

            // The task handle is stored under the file id so beginBatch can cancel the upload
            // while this thread is waiting.
            uploadTasks.put(fileEntity.id, ossClientCache[projectId]!!.asyncMultipartUpload(multipartRequest, completedCallback))
        } else {
            // oss - 单文件
            val objectKey = (Prefix + fileEntity.s3Path).normalizePath().removePrefix("/")
            // Files of 1 MiB or less go in one PutObject request from the local path.
            val put = PutObjectRequest(Bucket, objectKey, fileEntity.path)
            put.setProgressCallback(object : OSSProgressCallback<PutObjectRequest?> {
                override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                    onLog("PutObject currentSize: $currentSize totalSize: $totalSize")
                    // Percent is computed in Long before conversion to Int. For example, 300 of
                    // 1200 bytes gives 25.
                    onProgress((currentSize * 100 / totalSize).toInt())
                }
            })

            uploadTasks.put(
                fileEntity.id, ossClientCache[projectId]!!.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(resultReq: PutObjectRequest?, result: PutObjectResult?) {
                        onLog("ETag" + result?.eTag)
                        onLog("RequestId" + result?.requestId)
                        synchronized(lock) {
                            // For single puts the reported name prefers the server callback body
                            // and falls back to the request's object key.
                            val objectName = result?.serverCallbackReturnBody ?: resultReq?.objectKey ?: ""
                            onSuccess(objectName)
                            uploadTasks.remove(fileEntity.id)
                            // 结束阻塞
                            (lock as Object).notifyAll()
                        }
                    }

                    // Handles failures the same way as the multipart path: a client exception
                    // takes precedence, a service exception is logged before being reported, and
                    // both release the waiting thread under lock.
                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        // 请求异常。
                        if (clientException != null) {
                            clientException.printStackTrace()
                            synchronized(lock) {
                                onFailed(clientException)
                                uploadTasks.remove(fileEntity.id)
                                // 结束阻塞
                                (lock as Object).notifyAll()
                            }

                        } else if (serviceException != null) {
                            // 服务异常。
                            onLog("ErrorCode 2 :" + serviceException.errorCode)
                            onLog("RequestId 2 :" + serviceException.requestId)
                            onLog("HostId 2 :" + serviceException.hostId)
                            onLog("RawMessage 2 :" + serviceException.rawMessage)
                            synchronized(lock) {
                                onFailed(serviceException)
                                uploadTasks.remove(fileEntity.id)
                                // 结束阻塞
                                (lock as Object).notifyAll()
                            }
                        }
                    }
                })
            )
        }
        // wait() requires the calling thread to own lock's monitor. Because the callbacks also
        // synchronize on lock, a caller that holds lock from before the request is started cannot
        // miss their notifyAll.
        try {
            var time = System.currentTimeMillis()
            onLog.invoke("上传锁 wait")
            (lock as Object).wait()
            onLog.invoke("上传锁 wait 结束 cost = ${System.currentTimeMillis() - time}")
        } catch (e: Exception) {
            // An interrupt or a missing monitor ends the wait here, is reported through onFailed
            // and removes the task entry.
            onFailed(e)
            uploadTasks.remove(fileEntity.id)
        }
    }

    /**
     * Cancels the still-recorded uploads for the given entities, then calls onCancel and returns
     * null. Any exception goes to onLog and is returned.
     */
    override fun beginBatch(
        context: Context,
        uploadProjectId: String,
        fileEnties: List<FileEntity>,
        lock: Any,
        onCancel: () -> Unit,
        onLog: (Exception) -> Unit,
    ): Throwable? {
        return try {
            fileEnties.forEach {
                // Entities with no recorded task, such as finished ones whose callbacks already
                // removed their entry, are skipped.
                uploadTasks[it.id]?.cancel()
            }
            onCancel()
            null
        } catch (e: Exception) {
            onLog(e)
            e
        }
    }

    /**
     * Maps file id to the running SDK task. Entries are added when an upload starts and removed by
     * its completion callbacks or by a failed wait.
     */
    private val uploadTasks = mutableMapOf<String, OSSAsyncTask<out OSSResult>>()
}
