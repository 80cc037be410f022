/*
 * Listens to a tar download for a GaloisDevice, forwards changed progress to the
 * DownloadTarCallback and, on success, may fetch a digest file and compare its SHA-256 value with
 * the downloaded tar. The caller shares mutable state through Ref objects: progress holds the last
 * forwarded percentage, and fileNameRef supplies the tar's file name, read only when the hash is
 * compared. Apart from progress, every outcome is reported through GaloisDevice's static helpers,
 * callOnDownloadTarSuccess or callHandleDownloadTarResult, not by calling the callback directly.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.device.galois.callback.DownloadTarCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.download.Downloader
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.io.File

/**
 * baseUrl and tarName build the digest URL baseUrl/tarName/crypted_data.tar.digest, and targetDir
 * receives the digest file and is where the tar is looked up by fileNameRef.
 */
class TarDownloadListener(
    private val progress: Ref.IntRef,
    private val callback: DownloadTarCallback?,

    private val device: GaloisDevice,
    private val tarName: String,
    private val baseUrl: String,
    private val targetDir: File,

    private val fileNameRef: Ref.ObjectRef<String>,
) : Downloader.DownloadListener() {

    override fun onFailed(entity: Downloader.Entity?, e: Exception?) {
        RsLog.logDefault("拉取tar包onFail entity=$entity e=${e?.cause} ${e?.message}")
        // A failed tar download passes false as the fourth argument, where the hash-mismatch path
        // passes true.
        GaloisDevice.callHandleDownloadTarResult(device, tarName, e, false, callback)
    }

    override fun onProgress(entity: Downloader.Entity?, element: Int) {
        // Only changed values are forwarded, so reports of 40 then 40 reach the callback once; if
        // the shared IntRef starts at 0, an initial 0 is never forwarded.
        if (element != progress.element) {
            progress.element = element
            RsLog.logDefault("拉取tar包onProgress progress=$element $entity")
            callback?.onProgress(element)
        }
    }

    override fun onStart(entity: Downloader.Entity?) {
        RsLog.logDefault("拉取tar包onStart entity=$entity")
    }

    override fun onSuccess(entity: Downloader.Entity?) {
        RsLog.logDefault("拉取tar包onSuccess entity=$entity")
        if (GaloisDevice.callHasCryptedDigest(device)) {
            // 机器支持tar包hash校验时，需要再从机器中拉取hash文件进行校验
            RsLog.logDefault("伽罗华机器支持tar包hash校验，还需要拉取hash校验文件")
            val cryptedTarDigestUrl = "${baseUrl}/${tarName}/crypted_data.tar.digest"
            // The entity id is the URL's hashCode as a string, so the same baseUrl and tarName
            // always give the same id.
            val cryptedTarDigestEntity = Downloader.Entity(cryptedTarDigestUrl.hashCode().toString())
                .setDirPath(targetDir.absolutePath)
                .setDownloadUrl(cryptedTarDigestUrl)
                .setFileName("crypted_data.tar.digest")
                .setPayload(cryptedTarDigestUrl)
                .setNeedTempName(true)
            // Separate tracker for the digest download; its progress is only logged and never
            // reaches the callback.
            val cryptedTarDigestProgress = Ref.IntRef()
            GaloisDevice.callGetDownloader(device).download(
                cryptedTarDigestEntity,
                object : Downloader.DownloadListener() {
                    override fun onFailed(
                        entity: Downloader.Entity?,
                        e: Exception?
                    ) {
                        RsLog.logDefault("拉取tar包hash校验文件onFail entity=$entity e=${e?.cause} ${e?.message}")
                        // A failed digest download still reports the tar as a success, just
                        // without the extra verified argument, so checking is best-effort.
                        GaloisDevice.callOnDownloadTarSuccess(device, tarName, callback)
                    }

                    override fun onProgress(
                        entity: Downloader.Entity?,
                        element: Int
                    ) {
                        if (element != cryptedTarDigestProgress.element) {
                            cryptedTarDigestProgress.element = element
                            RsLog.logDefault("拉取tar包hash校验文件onProgress progress=$element $entity")
                        }
                    }

                    override fun onStart(entity: Downloader.Entity?) {
                        RsLog.logDefault("拉取tar包hash校验文件onStart entity=$entity")
                    }

                    override fun onSuccess(entity: Downloader.Entity?) {
                        RsLog.logDefault("拉取tar包hash校验文件onSuccess，entity=$entity")
                        // Reads the digest by the same fixed name passed to setFileName above,
                        // inside targetDir.
                        val digestContent = FileUtils.readFileContent(
                            File(
                                targetDir,
                                "crypted_data.tar.digest"
                            )
                        )
                        // Unparseable digest content falls back to unverified success instead of
                        // failing the download.
                        val content = try {
                            JSONObject(digestContent)
                        } catch (e: Exception) {
                            RsLog.logDefault("拉取tar包hash校验文件解析失败 e=${e.message}")
                            GaloisDevice.callOnDownloadTarSuccess(device, tarName, callback)
                            return
                        }
                        RsLog.logDefault("拉取到的tar包hash文件内容json=$content")
                        // The expected shape is {"Digest": {"Algorithm": "SHA256", "Value":
                        // hash}}; a missing Digest key, a missing or other Algorithm, or an empty
                        // Value each end as unverified success.
                        if (!content.has("Digest")) {
                            GaloisDevice.callOnDownloadTarSuccess(
                                device,
                                tarName,
                                callback
                            )
                            return
                        }
                        val standingDigest =
                            content.getJSONObject("Digest")
                        if (standingDigest.has("Algorithm")) {
                            // The match is exact and case-sensitive, so "sha256" also takes the
                            // unverified path.
                            if (standingDigest.getString("Algorithm") != "SHA256") {
                                GaloisDevice.callOnDownloadTarSuccess(
                                    device,
                                    tarName,
                                    callback
                                )
                                return
                            }
                        } else {
                            GaloisDevice.callOnDownloadTarSuccess(
                                device,
                                tarName,
                                callback
                            )
                            return
                        }
                        // hash文件中记录的tar包sha256值
                        val galoisTarHash =
                            standingDigest.optString("Value")
                        if (galoisTarHash.isEmpty()) {
                            GaloisDevice.callOnDownloadTarSuccess(device, tarName, callback)
                            return
                        }
                        val tarFilePath =
                            File(targetDir, fileNameRef.element).absolutePath
                        // Plain string equality decides the result, so both hashes must share the
                        // same text form, such as letter case, to match.
                        val tarFileHash = MD5Util.getFileSha256(tarFilePath)
                        RsLog.logDefault("拉取tar包hash校验文件onSuccess，开始校验 hash，galoisTarHash=${galoisTarHash} tarFileHash=${tarFileHash}")
                        if (galoisTarHash == tarFileHash) {
                            RsLog.logDefault("拉取tar包hash校验文件onSuccess，校验成功")
                            // Only this path passes the extra true argument, after the file hash
                            // equals the value from the digest.
                            GaloisDevice.callOnDownloadTarSuccess(
                                device,
                                tarName,
                                callback,
                                true
                            )
                            return
                        } else {
                            RsLog.logDefault("拉取tar包hash校验文件onSuccess，校验不匹配")
                            // 删除异常文件
                            File(
                                tarFilePath
                            ).delete()
                            val e = Exception("tar file hash check not match")
                            // The mismatch is reported as a failure with a fixed message, passing
                            // true where the plain download failure passes false, plus a trailing
                            // true.
                            GaloisDevice.callHandleDownloadTarResult(
                                device,
                                tarName,
                                e,
                                true,
                                callback,
                                true
                            )
                            return
                        }
                    }
                })
        } else {
            // Devices without digest support finish here at once, using the call without the
            // verified argument.
            GaloisDevice.callOnDownloadTarSuccess(device, tarName, callback)
        }
    }
}
