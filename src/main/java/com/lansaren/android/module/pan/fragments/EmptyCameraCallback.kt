package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.camera.RsCamera
import java.io.File

/**
 * No-op callback. onStart only defers to the interface default.
 */
internal class EmptyCameraCallback : RsCamera.Callback {

    override fun onStart() {
        super.onStart()
    }

    override fun onSaved(file: File, p1: Boolean, p2: Boolean, p3: Boolean) {
    }

    override fun onError2(exception: Throwable, p1: Boolean, p2: Boolean) {
    }
}
