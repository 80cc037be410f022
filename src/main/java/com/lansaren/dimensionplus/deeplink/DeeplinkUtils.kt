/*
 * Routes an incoming deep link by its action_type query parameter to a page or router action, and
 * detects whether a shooting page is on top. handleDeeplink asks getTopShootPath for the top
 * shooting route, then picks a branch; most branches copy every query parameter of the link onto
 * the router request as a string extra, and the web view branches go ahead only for URLs that
 * DomainCheckUtil allows.
 */
package com.lansaren.dimensionplus.deeplink

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import com.lansaren.android.base.RsBase
import com.lansaren.dimensionplus.cookie.DomainCheckUtil
import com.lansaren.dimensionplus.mine.AccountVModel
import com.therouter.TheRouter
import com.therouter.router.matchRouteMapForClassName

object DeeplinkUtils {
    /**
     * Returns the route path of the top activity when it is one of the shooting pages, otherwise null.
     */
    fun getTopShootPath(): String? {
        // Only the first app task is inspected; a null anywhere along this chain, such as no task
        // or no top activity, makes the method return null.
        val topActivityClass = (RsBase.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getAppTasks().firstOrNull()?.taskInfo?.topActivity?.className
        if (topActivityClass != null) {
            val activityPath =
                matchRouteMapForClassName(topActivityClass).firstOrNull()
                    ?.path
            val top = activityPath
            if (top != null) {
                // A route path outside this list, or a class with no registered route, also yields
                // null.
                when (top) {
                    "lansaren://path/pan_shoot", "lansaren://path/osc_shoot", "lansaren://path/phone_shoot", "lansaren://path/galois_shoot", "lansaren://path/poincare_shoot" -> {
                        return top
                    }
                }
            }
        }
        return null
    }

    fun handleDeeplink(context: Context, url: String) {
        val deeplinkInfo = Uri.parse(url)
        // Captured before branching; only the fallback branch reads it, while open_vr asks for the
        // top page again.
        var top = getTopShootPath()
        when (deeplinkInfo?.getQueryParameter("action_type")) {
            "open_vr" -> {
                // With no shooting page on top, all of the link's parameters go to the main page;
                // with one on top, vr_url opens full-screen in the web view, and nothing happens
                // if it fails the domain check.
                if (getTopShootPath() == null) {
                    TheRouter.build("lansaren://path/main").also {
                        deeplinkInfo.queryParameterNames.forEach { key ->
                            it.withString(key, deeplinkInfo.getQueryParameter(key))
                        }
                    }.navigation(context)
                } else if (DomainCheckUtil.isAllowedUrl(deeplinkInfo.getQueryParameter("vr_url"))) {
                    TheRouter.build("lansaren://path/webview").also {
                        it.withString("key_url", deeplinkInfo.getQueryParameter("vr_url"))
                        it.withBoolean("full_screen", true)
                    }.navigation(context)
                }
            }
            "project_transfer" -> {
                TheRouter.build("lansaren://action/project_transfer").also {
                    deeplinkInfo.queryParameterNames.forEach { key ->
                        it.withString(key, deeplinkInfo.getQueryParameter(key))
                    }
                    // Added after the copied parameters; the value is null when no user model is
                    // set.
                    it.withString("source_code", AccountVModel.userModel.value?.identity)
                }.action()
            }
            "webview" -> if (DomainCheckUtil.isAllowedUrl(deeplinkInfo.getQueryParameter("key_url"))) {
                TheRouter.build("lansaren://path/webview").also {
                    deeplinkInfo.queryParameterNames.forEach { key ->
                        it.withString(key, deeplinkInfo.getQueryParameter(key))
                    }
                }.navigation(context)
            }

            else -> {
                // Only return to the main page when a shooting page is on top
                if (top?.isEmpty() != false) {
                } else {
                    TheRouter.build("lansaren://path/main").navigation(context)
                }
            }
        }
    }
}
