/*
 * Lists the upload stages, each carrying its lowercase string value.
 */
package com.lansaren.android.model

enum class PoincareUploadState(val value: String) {
    START("start"),
    UPLOADING("uploading"),
    FINISHED("finished"),
    FAILED("failed")
}
