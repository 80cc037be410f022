/*
 * Opens a shooting screen for a project when the module method openShootPage is called.
 * Orientation 1 starts the landscape activity; any other value opens the portrait screen, directly
 * in capture SDK builds and through TheRouter otherwise. Each path passes the same two extras
 * before replying to the callback.
 */
package com.lansaren.android.module.galois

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
import com.lansaren.android.project.ProjectDataManager
import com.therouter.TheRouter

@Module(name = "GaloisShootModule")
class GaloisModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {

    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }

    /**
     * 打开拍摄页
     */
    @Method("openShootPage")
    fun openShootPage(
        context: Context,
        projectModel: ProjectModel,
        pageConfig: PageConfig,
        callback: ModuleCallback?
    ) {
        // Orientation 1 opens the landscape shooting page
        if (pageConfig.orientation == 1) {
            val intent = Intent(context, GaloisShootLandActivity::class.java)
            // NEW_TASK lets the launch succeed when the given context is not an Activity, such as
            // an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The project is handed to ProjectDataManager, and only the returned string travels in
            // the extra, not the model itself.
            intent.putExtra(
                "projectDataHandler",
                ProjectDataManager.putProjectData(projectModel)
            )
            intent.putExtra("pageConfig", pageConfig)
            context.startActivity(intent)
        } else {
            // Capture SDK builds start the activity class directly; other builds resolve the page
            // through its route URL.
            if (BuildConfig.IS_CAPTURE_SDK) {
                val intent = Intent(context, GaloisShootActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(
                    "projectDataHandler",
                    ProjectDataManager.putProjectData(projectModel)
                )
                intent.putExtra("pageConfig", pageConfig)
                context.startActivity(intent)
            } else {
                TheRouter.build("lansaren://path/galois_shoot")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withString(
                        "projectDataHandler",
                        ProjectDataManager.putProjectData(projectModel)
                    )
                    .withParcelable("pageConfig", pageConfig)
                    .navigation(context)
            }
        }
        // Null is sent as soon as the launch is requested, so it signals that a page was started,
        // not any shooting result.
        callback?.onReply(null)
    }
}
