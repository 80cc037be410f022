/*
 * Passes an uploaded title picture's access URL, or an upload error, to a single resultCallback as
 * a result flag, a URL and a throwable.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.UploadCallback

class TitlePictureUploadCallback : UploadCallback() {
    /**
     * Must be assigned before the upload reports anything, or the first event throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resultCallback: ((result: Boolean, url: String?, throwable: Throwable?) -> Unit)

    override fun onProgress(progress: Int) {
    }

    override fun onError(throwable: Throwable) {
        resultCallback.invoke(false, null, throwable)
    }

    override fun onFileUploaded(fileEntity: FileEntity, accessUrl: String) {
        resultCallback.invoke(true, accessUrl, null)
    }

    override fun onFinish() {
    }

    override fun onSuccess() {
    }
}
