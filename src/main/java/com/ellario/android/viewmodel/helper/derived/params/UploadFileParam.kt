/*
 * Holds an upload event's project id, optional progress and optional file.
 */
package com.ellario.android.viewmodel.helper.derived.params

import com.lansaren.android.filetransfer.base.FileEntity

data class UploadFileParam(
    val projectId: String,
    val process: Int?,
    val fileEntity: FileEntity?,
)
