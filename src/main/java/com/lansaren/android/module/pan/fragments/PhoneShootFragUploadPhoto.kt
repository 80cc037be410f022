/*
 * Uploads one phone-shoot photo from a coroutine and sends the outcome back to the fragment on the
 * main thread. Success goes to onPictureUploadResult and failure clears the upload timestamp. When
 * there is no connection or isDeviceNetwork is true, the call goes to logNoNetworkUpload instead
 * and no upload is attempted.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.device.PhotoUploadModel
import com.lansaren.android.utils.NetWorkUtil
import com.ellario.android.viewmodel.ProjectUploadVModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun PhoneShootFrag.uploadPhotoAndReport(photoUploadModel: PhotoUploadModel) {

    // Upload only over a usable network; otherwise hand over to the retry prompt.
    if (!NetWorkUtil.isNetworkConnected(requireContext()) || NetWorkUtil.isDeviceNetwork(
            requireContext()
        )
    ) {
        withContext(Dispatchers.Main) {
            logNoNetworkUpload(photoUploadModel)
        }
        return
    }

    // Turns the callback API into a suspension; the callback must fire exactly once, otherwise the
    // coroutine never resumes or a second resume throws IllegalStateException.
    val result = suspendCoroutine<Boolean> {
        ProjectUploadVModel.uploadPhoneShootPhoto(
            photoUploadModel.serverProjectId,
            photoUploadModel.scanId,
            photoUploadModel.photoFile
        ) { success ->
            it.resume(success)
        }
    }

    if (result) {
        withContext(Dispatchers.Main) {
            onPictureUploadResult(
                photoUploadModel, result
            )
        }
    } else {
        withContext(Dispatchers.Main) {
            clearUploadTimestamp(photoUploadModel)
        }
    }
}
