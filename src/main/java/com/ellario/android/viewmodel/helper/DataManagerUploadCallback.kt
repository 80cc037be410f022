/*
 * An UploadCallback whose handlers are all empty, except onStart, which only calls the base class.
 * Progress, per-file results, errors, success and finish are ignored.
 */
package com.ellario.android.viewmodel.helper

import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.UploadCallback

class DataManagerUploadCallback : UploadCallback() {
    override fun onStart() {
        super.onStart()
    }

    override fun onFileUploaded(fileEntity: FileEntity, accessUrl: String) {

    }

    override fun onError(throwable: Throwable) {

    }

    override fun onFileError(fileEntity: FileEntity, throwable: Throwable) {

    }

    override fun onProgress(progress: Int) {

    }

    override fun onFinish() {

    }

    override fun onSuccess() {

    }
}
