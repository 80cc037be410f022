/*
 * Singleton function object that builds a new RsCamera on each invoke call.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.camera.RsCamera

import kotlin.jvm.functions.Function0

object RsCameraInitializer : Function0<RsCamera> {
    override fun invoke(): RsCamera = RsCamera()
}
