package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply of getAuthInfo: a temporary storage key for one project folder. The names are those the
 * file transfers read from a credential (TmpSecretId, TmpSecretKey, SessionToken, Bucket, Prefix).
 */
@Keep
class AuthModel {
    @SerializedName("TmpSecretId")
    var tmpSecretId: String = ""

    @SerializedName("TmpSecretKey")
    var tmpSecretKey: String = ""

    @SerializedName("SessionToken")
    var sessionToken: String = ""

    @SerializedName("Bucket")
    var bucket: String = ""

    @SerializedName("Region")
    var region: String = ""

    @SerializedName("Prefix")
    var prefix: String = ""

    @SerializedName("Host")
    var host: String = ""

    /** Epoch seconds. */
    @SerializedName("StartTime")
    var startTime: Long = 0

    /** Epoch seconds. */
    @SerializedName("ExpiredTime")
    var expiredTime: Long = 0

    /** Lifetime of this key in seconds, counted from when it is received. */
    @SerializedName("expire")
    var expire: Int = 0

    /** A second key; its lifetime also bounds the credential. Null when none is sent. */
    @SerializedName("backup")
    var backup: AuthModel? = null

    /** Domain that serves the stored files instead of [host]; blank when none. */
    @SerializedName("custom_domain")
    var customDomain: String = ""

    /** Scheme (http or https) of [customDomain]. */
    @SerializedName("custom_scheme")
    var customScheme: String = ""
}
