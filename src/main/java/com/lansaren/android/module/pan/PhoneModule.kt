/*
 * Exposes a module method, openShootPage, that opens the phone shoot page through TheRouter,
 * passing the project model and page config under the keys the pan shoot screen reads. The
 * callback gets a null reply right after navigation is requested, and the lifecycle overrides do
 * nothing.
 */
package com.lansaren.android.module.pan

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.therouter.TheRouter

@Module(name = "PhoneShootModule")
@Keep
internal class PhoneModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    @Method("openShootPage")
    fun openShootPage(context: Context, projectModel: ProjectModel, pageConfig: PageConfig, callback: ModuleCallback?) {
        // NEW_TASK lets navigation start when the given context is not an activity.
        TheRouter.build("lansaren://path/phone_shoot")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .withSerializable("projectModel", projectModel)
            .withParcelable("pageConfig", pageConfig)
            .navigation(context)
        callback?.onReply(null)
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }
}
