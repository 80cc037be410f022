/*
 * Fetches temporary upload credentials for a scan id from the gateway. It returns them as a
 * Credential holding an expiry time and a string map of primary and backup storage fields. The
 * expiry is the shorter of the two tokens' lifetimes. A debug preference can replace the primary
 * host. Any failure yields a credential with an empty map that expires about a minute later.
 */
package com.lansaren.dimensionplus

import com.lansaren.android.lazyInstance
import com.lansaren.android.postWrapped
import com.lansaren.android.filetransfer.base.Credential
import com.lansaren.android.filetransfer.base.CredentialProvider
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.model.PoincareScanUploadAuthModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.net.RsNetWorkUtil
import kotlin.math.min

abstract class UploadCredentialProviderBase : CredentialProvider() {
    /**
     * Built on first use against whichever gateway host is active at that moment, with timeout
     * arguments 0 and 20.
     */
    private val apiService: ApiService by lazyInstance {
        RetrofitManager.createRetrofitWithTimeouts(
            NetWorkAddressConfig.getActiveGatewayHost(),
            0, 20
        ).create(ApiService::class.java)
    }

    override fun requestDeviceProductCredential(scanId: String): Credential {
        try {
            // The response is cast to PoincareScanUploadAuthModel; a failed request or a wrong
            // type throws into the catch below.
            val uploadAuthModel = RsNetWorkUtil.syncWithThrowable(
                apiService.getPoincareUploadToken(scanId), "请求庞加莱数据上传token"
            ) as PoincareScanUploadAuthModel

            val tokenInfo = uploadAuthModel.token_info
            // Unix seconds, moved back by one.
            val startTime = System.currentTimeMillis() / 1000 - 1

            val primaryExpireTimeStamp = tokenInfo.expire
            val backupTokenInfo = tokenInfo.backup
            val backupExpireTimeStamp = backupTokenInfo?.expire ?: Int.MAX_VALUE
            // expire is added as a lifetime in seconds. A missing backup counts as Int.MAX_VALUE,
            // so the primary decides. Example: startTime 1000, primary 1800, backup 1200 gives
            // endTime 2200.
            val endTime = startTime + min(primaryExpireTimeStamp, backupExpireTimeStamp)

            val token: String = tokenInfo.sessionToken
            val secretId: String = tokenInfo.tmpSecretId
            val secretKey: String = tokenInfo.tmpSecretKey
            val bucket = tokenInfo.bucket
            val region = tokenInfo.region
            val prefix = tokenInfo.prefix
            // A non-blank custom domain takes precedence over the plain host and carries its own
            // scheme.
            val host = if (tokenInfo.customDomain.isNotBlank()) {
                "${tokenInfo.customScheme}://${tokenInfo.customDomain}"
            } else {
                tokenInfo.host
            }

            // The backup host uses the same precedence; with no backup it is logged and left
            // empty.
            val bkHost = if (backupTokenInfo == null)
                run{RsLog.logDefault("----backup is null"); ""} else
                if (backupTokenInfo.customDomain?.isNotBlank() == true)
                    "${backupTokenInfo.customScheme}://${backupTokenInfo.customDomain}"
                else backupTokenInfo.host ?: ""

            // A non-empty value in the "debug_options_share_data" store replaces the primary host
            // and is shown in a toast; backupHost is not affected.
            val rsDebugUploadHost = SPUtils.get("rsDebugUploadHost", "", "debug_options_share_data") as String
            RsLog.logDefault("----rsDebugUploadHost = $rsDebugUploadHost host = $host")
            val hostNew = if (rsDebugUploadHost.isNotEmpty()) {
                rsDebugUploadHost.apply {
                    postWrapped { ToastUtil.showShortMessage("host = $rsDebugUploadHost") }
                }
            } else {
                host
            }

            // Every value is a string. Absent backup fields become empty strings, and both
            // accelerate flags are always "1".
            return Credential(
                endTime,
                mapOf(
                    "startTime" to startTime.toString(),
                    "endTime" to endTime.toString(),
                    "token" to token,
                    "secretId" to secretId,
                    "secretKey" to secretKey,
                    "bucket" to bucket,
                    "region" to region,
                    "prefix" to prefix,

                    "host" to hostNew,

                    "backupToken" to (backupTokenInfo?.sessionToken ?: ""),
                    "backupSecretId" to (backupTokenInfo?.tmpSecretId ?: ""),
                    "backupSecretKey" to (backupTokenInfo?.tmpSecretKey ?:""),
                    "backupBucket" to (backupTokenInfo?.bucket ?:""),
                    "backupRegion" to (backupTokenInfo?.region ?:""),
                    "backupPrefix" to (backupTokenInfo?.prefix ?:""),

                    "backupHost" to bkHost,

                    "forceReadIsAccelerate" to "1",
                    "isAccelerate" to "1"
                )
            )
        } catch (e: Throwable) {
            // This catches every Throwable, including Errors. It returns an empty map with an
            // expiry 59 seconds after now.
            RsLog.logDefault("----requestDeviceProductCredential failed, scanId = $scanId, error = $e")
            return Credential(
                System.currentTimeMillis() / 1000 - 1 + 60L, // 一分钟后过期
                emptyMap()
            )
        }
    }
}
