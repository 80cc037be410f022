/*
 * Holds a compression event's project id, target file name and optional file.
 */
package com.ellario.android.viewmodel.helper.derived.params

import com.lansaren.android.filetransfer.base.FileEntity

data class ZipFileParam(val projectId: String, val targetFileName: String, val fileEntity: FileEntity?)
