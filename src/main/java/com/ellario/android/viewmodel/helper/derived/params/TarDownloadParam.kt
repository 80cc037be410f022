/*
 * Holds a tar download's ids, URL, optional hash-digest URL and wait flag.
 */
package com.ellario.android.viewmodel.helper.derived.params

data class TarDownloadParam(
    val projectId: String,
    val scanId: String,
    val waitFileToAvailable: Boolean,
    val downloadUrl: String,
    val hashDigestDownloadUrl: String?
)
