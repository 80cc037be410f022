/*
 * Creates FlutterCyclopsScanRoamView instances for Flutter and keeps the latest one so
 * releasePlatformView can release it. create sets a field of view of 60, reads roamPanoPath and
 * longitude from the creation args map, and uses an empty path or 0 when an entry is missing or of
 * another type.
 */
package com.lansaren.android.capture.base.view

import android.content.Context
import com.lansaren.android.log.RsLog
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Flutter CyclopsScanRoam PlatformViewFactory
 */

class FlutterCyclopsScanRoamViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * Each create call replaces this with the new view.
     */
    private var platformView : FlutterCyclopsScanRoamView? = null

    fun releasePlatformView(){
        platformView?.releaseRoamView()
        platformView = null
    }
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        RsLog.logDefault("-------+++++++ create")
        this.platformView = FlutterCyclopsScanRoamView(context)
        val param = args as Map<String, Any>?
        this.platformView!!.view.setFov(60F)
        this.platformView!!.view.setTexture(param?.get("roamPanoPath") as? String ?: "")
        // Longitude arrives as a Double in the args and is narrowed to Float, e.g. 90.0 becomes
        // 90f.
        this.platformView!!.view.setLongitude((param?.get("longitude") as? Double ?: 0.0).toFloat())
        return platformView!!
    }
}
