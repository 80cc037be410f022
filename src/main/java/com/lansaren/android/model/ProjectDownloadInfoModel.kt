/*
 * Pairs a server project ID with a string-keyed map of download info entries.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class ProjectDownloadInfoModel(
    val serverProjectId: String,
    val infoList: Map<String, String>
)
