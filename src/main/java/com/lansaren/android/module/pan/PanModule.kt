/*
 * Registers a module named PanShootModule whose openShootPage call starts the panorama shooting
 * screen in one of three ways, chosen by build flags. Each way passes the project and page
 * settings and then replies at once. Capture SDK builds start an activity directly by class, using
 * a starter activity when also built as a shadow plugin; other builds navigate through TheRouter.
 */
package com.lansaren.android.module.pan

import android.content.Context
import android.content.Intent
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.therouter.TheRouter

@Module(name = "PanShootModule")
class PanModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    @Method("openShootPage")
    fun openShootPage(context: Context, projectModel: ProjectModel,
                      pageConfig: PageConfig, callback: ModuleCallback?) {
        // This check must stay before the plain IS_CAPTURE_SDK one, because a build with both
        // flags set would otherwise take the direct PanShootActivity path.
        if (BuildConfig.IS_CAPTURE_SDK && BuildConfig.IS_SHADOW_PLUGIN) {
            context.startActivity(Intent(context, PanShootActivityStarter::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("projectModel", projectModel).putExtra("pageConfig", pageConfig))
            callback?.onReply(null)
            return
        }

        // Both capture SDK paths put projectModel and pageConfig in the intent extras under the
        // same keys that TheRouter uses below.
        if (BuildConfig.IS_CAPTURE_SDK) {
            context.startActivity(Intent(context, PanShootActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("projectModel", projectModel).putExtra("pageConfig", pageConfig))
            callback?.onReply(null)
            return
        }
        TheRouter.build("lansaren://path/pan_shoot")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .withSerializable("projectModel", projectModel)
            .withParcelable("pageConfig", pageConfig)
            .navigation(context)
        // As in the other paths, the callback gets null once navigation has started, not a
        // shooting result.
        callback?.onReply(null)
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
    }

    override fun onCreate() {
    }
}
