/*
 * Exposes one module call, "openShootPage", under the module name "PoincareShootModule". The call
 * launches PoincareShootActivity with the project model and page configuration attached as extras.
 * The four lifecycle hooks are empty.
 */
package com.lansaren.android.module.poincare

import android.content.Context
import android.content.Intent
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module

@Module(name = "PoincareShootModule")
internal class PoincareModule internal constructor(
    moduleScope: ModuleScope,
) : BaseModule(moduleScope) {

    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
    }

    @Method("openShootPage")
    fun openShootPage(context: Context, projectModel: ProjectModel, pageConfig: PageConfig, callback: ModuleCallback?) {
        val intent = Intent(context, PoincareShootActivity::class.java)
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so this lets callers pass any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("projectModel", projectModel)
        intent.putExtra("pageConfig", pageConfig)
        context.startActivity(intent)
        // The callback gets null as soon as startActivity returns, before the shoot page has shown
        // anything.
        callback?.onReply(null)
    }
}
