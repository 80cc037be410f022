/*
 * Implements the camera callback with no reaction of its own: start defers to the interface's
 * default, while saved-file and error notifications are ignored.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.camera.RsCamera
import java.io.File

internal class EmptyCameraCallback : RsCamera.Callback {

    override fun onStart() {
        super.onStart()
    }

    override fun onSaved(file: File, needCrop: Boolean, highResolution: Boolean, depth: Boolean) {
    }

    override fun onError(exception: Throwable, needCrop: Boolean, highResolution: Boolean) {
    }
}
