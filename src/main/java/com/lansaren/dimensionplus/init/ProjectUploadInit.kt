package com.lansaren.dimensionplus.init

import android.content.Context
import com.ellario.android.viewmodel.VModelGlobal
import com.lansaren.android.filetransfer.base.Credential
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.ITransfer
import com.lansaren.android.filetransfer.cos.CosConfig
import com.lansaren.android.filetransfer.cos.CosFileTransfer
import com.lansaren.android.filetransfer.local.LocalFileTransfer
import com.lansaren.android.filetransfer.oss.OssFileTransfer
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.UploadHelper
import com.lansaren.dimensionplus.UploadCredentialProviderBase
import com.lansaren.dimensionplus.model.AuthModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.net.RsNetWorkUtil
import com.lansaren.dimensionplus.offline.OfflineManager
import com.lansaren.dimensionplus.upload.CommonUploadPlan
import com.lansaren.dimensionplus.user.UserCenter

/**
 * Sets up project upload once per process: Tencent COS for the servers outside the "ali" region,
 * Aliyun OSS for "ali". Keys come from the gateway per project folder; a finished upload submits
 * its plan (CommonUploadPlan).
 */
class ProjectUploadInit private constructor() {

    companion object {
        @JvmStatic
        val instance: ProjectUploadInit by lazy { ProjectUploadInit() }
    }

    private var inited = false

    private val credentialProvider = object : UploadCredentialProviderBase() {
        private val apiService: ApiService by lazy {
            RetrofitManager.createRetrofitWithTimeouts(NetWorkAddressConfig.getActiveGatewayHost(), 0, 20)
                .create(ApiService::class.java)
        }

        override fun requestCredential(uploadId: String): Credential {
            // Offline the export goes to LocalFileTransfer, which reads no key: nothing to ask the gateway for.
            if (OfflineManager.offlineMode) return Credential(Long.MAX_VALUE, emptyMap())
            val userModel = UserCenter.getInstance().userModel
            val auth = RsNetWorkUtil.syncWithThrowable(
                apiService.getAuthInfo("", "$uploadId+", userModel?.identity ?: "", userModel?.userCode ?: ""),
                "请求项目上传token"
            ) as AuthModel
            return Credential(
                auth.expiredTime,
                mapOf(
                    "TmpSecretId" to auth.tmpSecretId,
                    "TmpSecretKey" to auth.tmpSecretKey,
                    "SessionToken" to auth.sessionToken,
                    "Bucket" to auth.bucket,
                    "Prefix" to auth.prefix,
                    "secretId" to auth.tmpSecretId,
                    "secretKey" to auth.tmpSecretKey,
                    "token" to auth.sessionToken,
                    "bucket" to auth.bucket,
                    "region" to auth.region,
                    "prefix" to auth.prefix,
                    "host" to auth.host,
                    "startTime" to auth.startTime.toString(),
                    "endTime" to auth.expiredTime.toString(),
                )
            )
        }
    }

    fun init(context: Context, useCos: Boolean) {
        if (inited) return
        inited = true
        val submit: (String, List<FileEntity>) -> Throwable? = submit@{ uploadProjectId, files ->
            // Only a project upload has a plan to submit (as LocalFileTransfer.getProjectJson).
            if (UploadHelper.extractUploadType(uploadProjectId) != UploadHelper.UploadType.PROJECT) return@submit null
            val projectId = UploadHelper.extractProjectId(uploadProjectId)
            val dbVersion = ProjectDataManager.getProjectModel(ProjectDataManager.getMappedProjectId(projectId))?.dbVersion ?: ""
            // The plan submitted, the upload is reported complete.
            CommonUploadPlan.submitUploadPlan(uploadProjectId, dbVersion.toString(), files)
                ?: CommonUploadPlan.reportUploadComplete(uploadProjectId, dbVersion.toString())
        }
        val transfer: ITransfer = if (OfflineManager.offlineMode) LocalFileTransfer() else if (useCos) {
            CosFileTransfer(
                { projectId -> cosConfigOf(credentialProvider.getCredential(projectId)) },
                submit,
                { scanId -> cosConfigOf(credentialProvider.getDeviceProductCredential(scanId)) }
            )
        } else {
            OssFileTransfer(submit)
        }
        VModelGlobal.initUpload(transfer, credentialProvider)
    }

    private fun cosConfigOf(credential: Credential): CosConfig {
        val values = credential.values
        return CosConfig(values["region"] ?: "", values["bucket"] ?: "", values["prefix"] ?: "")
    }
}
