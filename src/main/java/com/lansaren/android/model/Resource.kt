/*
 * Gson-mapped record of a resource ID, an expired value and a presigned URL.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class Resource(
    @SerializedName("resource_id") val resourceId: String,
    @SerializedName("expired") val expired: Int,
    @SerializedName("presigned_url") val presignedUrl: String,
)
