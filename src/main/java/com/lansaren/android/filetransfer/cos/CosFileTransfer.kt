/*
 * Moves files between the device and Tencent COS object storage as an ITransfer implementation.
 * download and uploadFileChecked each resolve a CosConfig, reuse or build a CosXmlService held in
 * a shared cache, start a TransferManager task, and then park the calling thread on the supplied
 * lock until the task's result listener calls notifyAll. Both methods call wait() and notifyAll()
 * on the lock, so the caller must already hold its monitor. Cache entries are dropped once a task
 * succeeds or fails, and upload tasks are kept by entity id so beginBatch can stop them later.
 */
package com.lansaren.android.filetransfer.cos

import android.content.Context
import android.net.Uri
import com.lansaren.android.filetransfer.base.Credential
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.ITransfer
import com.lansaren.android.filetransfer.base.normalizePath
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.auth.QCloudCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * configInvoker maps a project or download id to its CosConfig, and submit is what onFilesUploaded
 * returns. When present, scanConfigProvider replaces the config for entities flagged
 * isPoincareDeviceProduct.
 */
class CosFileTransfer(
    private val configInvoker: (String) -> CosConfig,
    private val submit: (uploadProjectId: String, uploadedFiles: List<FileEntity>) -> Throwable?,
    // 上传场景接口
    private val scanConfigProvider: ((String) -> CosConfig)? = null
) : ITransfer() {

    /**
     * Keyed by downloadId, projectId or scanId, depending on the call. Because every finished or
     * failed task removes its key, a service usually lives for one transfer, and the next call
     * rebuilds it with fresh host values.
     */
    private val cosXmlServiceCache: ConcurrentHashMap<String, CosXmlService> by lazy { ConcurrentHashMap() }

    /**
     * Holds the last upload task started for each FileEntity.id and is read by beginBatch. A
     * second upload of the same id replaces the earlier entry.
     */
    private val uploadTasks = mutableMapOf<String, COSXMLUploadTask>()

    override fun beginBatch(
        context: Context,
        uploadProjectId: String,
        fileEntities: List<FileEntity>,
        lock: Any,
        onCancel: () -> Unit,
        onLog: (Exception) -> Unit
    ): Throwable? {
        // Pauses through pauseSafely and then cancels the tracked task of each given entity,
        // skipping ids that have none. onCancel runs only if no step threw. A thrown exception
        // goes to onLog and is returned, and null means success.
        return try {
            fileEntities.forEach { entity ->
                uploadTasks[entity.id]?.pauseSafely()
                uploadTasks[entity.id]?.cancel()
            }
            onCancel()
            null
        } catch (e: Exception) {
            onLog(e)
            e
        }
    }

    override fun clearCache(projectId: String) {
        super.clearCache(projectId)
        // Only the key equal to projectId is dropped here, so a service cached under a scanId by
        // uploadFileChecked stays.
        cosXmlServiceCache.remove(projectId)
    }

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
        onLog: (String) -> Unit
    ) {
        val cosConfig = configInvoker(downloadId)
        // A config that carries an error fails the download at once and wakes the thread waiting
        // on the lock.
        cosConfig.throwable?.let {
            onFailed(it)
            (lock as java.lang.Object).notifyAll()
            return
        }
        val cache = cosXmlServiceCache
        if (cache[downloadId] == null) {
            // An empty or absent host builds the default regional HTTPS endpoint. Otherwise the
            // URL supplies scheme, host and port: a host value with scheme http and port 8080
            // gives isHttps false and port 8080, and any other scheme keeps HTTPS.
            val host = onCredential().values[HOST]
            val serviceConfig =
                if (host.isNullOrEmpty()) {
                    CosXmlServiceConfig.Builder()
                        .setRegion(cosConfig.region)
                        .isHttps(true)
                        .builder()
                } else {
                    val hostUri = Uri.parse(host)
                    CosXmlServiceConfig.Builder()
                        .setRegion(cosConfig.region)
                        .isHttps(!"http".equals(hostUri.scheme, ignoreCase = true))
                        .setHostFormat(
                            hostUri.host
                        )
                        .setPort(
                            hostUri.port
                        )
                        .builder()
                }
            cache[downloadId] =
                CosXmlService(
                    context, serviceConfig,
                    object : QCloudCredentialProvider {
                        // The SDK calls this whenever it needs keys, so credentials are fetched
                        // anew each time. startTime and endTime must be present and numeric;
                        // otherwise this throws on the unwrap or the toLong parse.
                        override fun getCredentials(): QCloudCredentials {
                            val values = onCredential().values
                            val secretId = values["secretId"]
                            val secretKey = values["secretKey"]
                            val token = values["token"]
                            val startTime = values["startTime"]!!.toLong()
                            val expiredTime = values["endTime"]!!.toLong()
                            return SessionQCloudCredentials(
                                secretId,
                                secretKey,
                                token,
                                startTime,
                                expiredTime
                            )
                        }

                        // The returned credential is discarded here, and getCredentials fetches it
                        // again when next needed.
                        override fun refresh() {
                            onCredential()
                        }
                    }
                )
        }

        //transferConfig 使用默认配置即可
        val transferConfig = TransferConfig.Builder().build()
        //transferManager 处理下载任务
        val transferManager = TransferManager(cache[downloadId], transferConfig)
        // The download path puts a slash between prefix and s3Path, while the upload path joins
        // them directly.
        val cosPath = "${cosConfig.prefix}/${fileEntity.s3Path}".normalizePath()
        // 直接下载到本地路径
        val localPath = fileEntity.path
        val cosxmlDownloadTask = transferManager.download(
            context,
            cosConfig.bucket,
            cosPath,
            localPath
        )

        //设置下载进度回调
        cosxmlDownloadTask.setCosXmlProgressListener { complete: Long, target: Long ->
            onProgress((complete * 100.0f / target).toInt())
        }
        //设置返回结果回调
        cosxmlDownloadTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(
                request: CosXmlRequest,
                result: CosXmlResult
            ) {
                // The callback runs on an SDK thread and must hold the lock's monitor for
                // notifyAll, which releases the caller blocked in wait() below.
                synchronized(lock) {
                    onSuccess()
                    cache.remove(downloadId)
                    (lock as java.lang.Object).notifyAll()
                }
            }

            override fun onFail(
                request: CosXmlRequest,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                // The client exception is preferred when both are set. If neither is set, the
                // non-null assertion throws.
                val exception: Exception = clientException?.also { it.printStackTrace() }
                    ?: serviceException!!.also { it.printStackTrace() }
                synchronized(lock) {
                    onFailed(exception)
                    cache.remove(downloadId)
                    (lock as java.lang.Object).notifyAll()
                }
            }
        })

        //设置任务状态回调, 可以查看任务过程
        cosxmlDownloadTask.setTransferStateListener { state ->
            onLog("upload state ${state.name}")
        }
        // Blocks until a result listener calls notifyAll. If the wait itself throws, the failure
        // is reported and the cached service is dropped.
        try {
            (lock as java.lang.Object).wait()
        } catch (e: Exception) {
            onFailed(e)
            cache.remove(downloadId)
        }
    }

    override fun onFilesUploaded(
        uploadProjectId: String,
        uploadedFiles: List<FileEntity>
    ): Throwable? {
        // Returns whatever submit returns for this project, where null stands for success.
        return submit.invoke(uploadProjectId, uploadedFiles)
    }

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
        onLog: (String) -> Unit
    ) {
        var cosConfig = configInvoker(projectId)
        // The flag selects the scan config only when a provider exists, but the cache key below
        // switches to scanId whenever the flag is set.
        if (fileEntity.isPoincareDeviceProduct && scanConfigProvider != null) {
            cosConfig = scanConfigProvider.invoke(fileEntity.scanId)
        }
        cosConfig.throwable?.let {
            onFailed(it)
            (lock as java.lang.Object).notifyAll()
            return
        }
        val cosXmlServiceCacheKey = if (fileEntity.isPoincareDeviceProduct) {
            fileEntity.scanId
        } else {
            projectId
        }
        // The check and the put are separate steps, so two callers with the same key can each
        // build a service, and the later put wins.
        if (cosXmlServiceCache[cosXmlServiceCacheKey] == null) {
            val host = onCredential().values[HOST]
            onLog("$cosXmlServiceCacheKey 对应的 cosXmlServiceCache 为空，进行创建 host = $host")
            val serviceConfig =
                if (host.isNullOrEmpty()) {
                    CosXmlServiceConfig.Builder()
                        .setRegion(cosConfig.region)
                        .isHttps(true)
                        .builder()
                } else {
                    val hostUri = Uri.parse(host)
                    CosXmlServiceConfig.Builder()
                        .setRegion(cosConfig.region)
                        .isHttps(!"http".equals(hostUri.scheme, ignoreCase = true))
                        .setHostFormat(
                            hostUri.host
                        )
                        .setPort(
                            hostUri.port
                        )
                        .builder()
                }
            cosXmlServiceCache[cosXmlServiceCacheKey] =
                CosXmlService(
                    context, serviceConfig,
                    object : QCloudCredentialProvider {
                        override fun getCredentials(): QCloudCredentials {
                            val values = onCredential().values
                            val secretId = values["secretId"]
                            val secretKey = values["secretKey"]
                            val token = values["token"]
                            val startTime = values["startTime"]!!.toLong()
                            val expiredTime = values["endTime"]!!.toLong()
                            return SessionQCloudCredentials(
                                secretId,
                                secretKey,
                                token,
                                startTime,
                                expiredTime
                            )
                        }

                        override fun refresh() {
                            onCredential()
                        }
                    }
                )
        }
        //transferConfig 用来配置分块上传的规则
        val transferConfig = TransferConfig.Builder()
            .setSliceSizeForUpload(5L * 1024 * 1024) // 5MB 固定分片大小
            .setForceSimpleUpload(false) // 不强制简单上传
            .build()
        //transferManager 处理上传任务
        val transferManager =
            TransferManager(cosXmlServiceCache[cosXmlServiceCacheKey], transferConfig)
        // Unlike download, no slash is inserted between prefix and s3Path.
        val cosPath = "${cosConfig.prefix}${fileEntity.s3Path}".normalizePath()
        //设置您上传文件的本地路径，例如/storage/emulated/xxx/file.text
        val srcPath = fileEntity.path
        // computeMd5 reads the whole file before the upload starts, so this log line costs time in
        // proportion to the file size, and it prints null for a missing file.
        onLog("cos upload : cosPath : $cosPath filePath : $srcPath , md5 : ${computeMd5(srcPath)}")
        onStart()
        val cosxmlUploadTask = transferManager.upload(
            PutObjectRequest(
                cosConfig.bucket,
                cosPath, srcPath
            ), null
        )
        // The cast ties this class to the multipart-capable task type that beginBatch can pause
        // and cancel.
        uploadTasks[fileEntity.id] = cosxmlUploadTask as COSXMLUploadTask

        //设置上传进度回调
        cosxmlUploadTask.setCosXmlProgressListener { complete: Long, target: Long ->
            onProgress((complete * 100.0f / target).toInt())
        }
        //设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(
                request: CosXmlRequest,
                result: CosXmlResult
            ) {
                synchronized(lock) {
                    val resultUrl = result.accessUrl
                    // onCredential is invoked again here to read the download host used for the
                    // returned URL.
                    val downloadHost = onCredential().values[DOWNLOAD_HOST]
                    // With a download host D, the part returned by getPathQueryAndRef, for example
                    // /a/b.jpg, is appended to give D/a/b.jpg. Without D, the SDK's access URL is
                    // returned unchanged.
                    val pathQueryAndRef = UrlUtils.getPathQueryAndRef(resultUrl)
                    onSuccess(
                        if (!downloadHost.isNullOrEmpty()) {
                            "$downloadHost$pathQueryAndRef"
                        } else {
                            // The empty-string fallback applies only when the SDK gave no access
                            // URL, because the template branch is never null.
                            resultUrl
                        } ?: ""
                    )
                    cosXmlServiceCache.remove(cosXmlServiceCacheKey)
                    (lock as java.lang.Object).notifyAll()
                }
            }

            override fun onFail(
                request: CosXmlRequest,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                val exception: Exception = clientException?.also { it.printStackTrace() }
                    ?: serviceException!!.also { it.printStackTrace() }
                synchronized(lock) {
                    onFailed(exception)
                    cosXmlServiceCache.remove(cosXmlServiceCacheKey)
                    (lock as java.lang.Object).notifyAll()
                }
            }
        })

        //设置任务状态回调, 可以查看任务过程
        cosxmlUploadTask.setTransferStateListener { state ->
            onLog("TransferState $state")
        }
        // The elapsed time covers the whole upload, since the thread resumes only after a
        // listener's notifyAll or an exception.
        try {
            val start = System.currentTimeMillis()
            onLog("上传锁 wait")
            (lock as java.lang.Object).wait()
            onLog("上传锁 wait 结束 cost = ${System.currentTimeMillis() - start}")
        } catch (e: Exception) {
            onFailed(e)
            cosXmlServiceCache.remove(cosXmlServiceCacheKey)
        }
    }

    /**
     * Returns the lowercase hex MD5 of the file, or null when the path is missing or names a
     * directory.
     */
    fun computeMd5(filePath: String): String? {
        val file = File(filePath)
        if (!file.exists() || !file.isFile) return null

        val md = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(8192)

        FileInputStream(file).use { fis ->
            var bytesRead: Int
            // Reads in 8 KB chunks, so memory stays constant whatever the file size, and feeds
            // only the bytes actually read into the digest.
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                md.update(buffer, 0, bytesRead)
            }
        }

        val digest = md.digest()
        // The 16-byte digest becomes 32 characters, because Formatter treats a negative Byte as
        // unsigned and gives each byte exactly two hex digits.
        return buildString {
            for (b in digest) {
                // 转两位小写十六进制
                append(String.format("%02x", b))
            }
        }
    }

    /**
     * Both constants are keys looked up in Credential.values rather than fixed endpoints.
     */
    companion object {
        private const val HOST = "host"
        private const val DOWNLOAD_HOST = "downloadHost"
    }
}
