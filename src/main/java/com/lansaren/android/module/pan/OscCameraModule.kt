/*
 * Registers a module named OscCameraShootModule whose openShootPage call opens the OSC shooting
 * screen through TheRouter and passes the project and page settings along; its lifecycle hooks do
 * nothing.
 */
package com.lansaren.android.module.pan

import android.content.Context
import android.content.Intent
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.therouter.TheRouter

@Module(name = "OscCameraShootModule")
class OscCameraModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    @Method("openShootPage")
    fun openShootPage(context: Context, projectModel: ProjectModel,
                      pageConfig: PageConfig, callback: ModuleCallback?) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity; projectModel
        // goes as a Serializable and pageConfig as a Parcelable.
        TheRouter.build("lansaren://path/osc_shoot")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .withSerializable("projectModel", projectModel)
                .withParcelable("pageConfig", pageConfig)
                .navigation(context)
        // The reply is null and is sent right after navigation starts, not when shooting ends; a
        // null callback is skipped.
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
