/*
 * Runs the capture once a shot is signalled: a frame or a full photo is written to the given file,
 * depending on a flag fixed at construction, and then the display view's arrow animation starts.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.module.pan.phone.PhoneShootDisplayView
import java.io.File

class PhoneShootFragPhotoTakenCallback(
    private val isFrameShoot: Boolean,
    private val frag: PhoneShootFrag,
    private val file: File,
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        val camera: RsCamera? = frag.camera
        if (isFrameShoot) {
            camera?.captureFrame(file, 10L)
        } else {
            camera?.capturePhoto(frag.requireContext(), file)
        }
        val displayView: PhoneShootDisplayView? = frag.displayView
        // If the camera or the display view is null, its step is skipped; a missing lean angle
        // animates from 0f.
        displayView?.startArrowAnimation(frag.phoneShootVModel.leanAngle.value ?: 0f)
    }
}
