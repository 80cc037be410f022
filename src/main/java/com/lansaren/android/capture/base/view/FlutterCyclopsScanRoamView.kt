/*
 * Wraps a GLPhotoView as a Flutter platform view, created at once from the given context.
 * releaseRoamView detaches and drops that view; after that, getView returns a new GLPhotoView
 * built on the application context rather than the released one.
 */
package com.lansaren.android.capture.base.view

import android.content.Context
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.render.panoview.GLPhotoView
import io.flutter.plugin.platform.PlatformView

class FlutterCyclopsScanRoamView(context: Context) : PlatformView {

    private var roamView: GLPhotoView? = GLPhotoView(context)

    fun releaseRoamView() {
        roamView?.detachView()
        roamView = null
    }

    override fun getView(): GLPhotoView {
        RsLog.logDefault("-------+++++++ getView")
        // A new view is created on each call once released, so callers get different instances.
        return if (null == roamView) {
            RsLog.logDefault("null == roamView")
            GLPhotoView(RsBase.instance.getApplication())
        } else {
            roamView!!
        }
    }

    /**
     * Releases the roam view through releaseRoamView.
     */
    override fun dispose() {
        RsLog.logDefault("-------+++++++ dispose")
        releaseRoamView()
    }

}
