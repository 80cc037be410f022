/*
 * Turns an incoming deep-link string into one outcome published through live data: a navigator to
 * open, a shoot-page route to return to, or the text for an error dialog. It also loads a splash
 * result off the main thread. handleActionScheme parses the link and branches on action_type. It
 * first checks, through getTopShootPath, whether a shoot page is on top. Without network, or when
 * isLansarenDevice holds, it uses the local buildCreateNavigator. Otherwise it checks source
 * against the user identity and calls the wakeUpCreate API, and buildWakeUpNavigator maps the
 * reply into main-page extras. This class only posts values; observers of jump, capturing, error
 * and splashResult act on them.
 */
package com.lansaren.dimensionplus.vmodel

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.WakeUpCreateModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.UserCenter
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.SplashManager
import com.lansaren.dimensionplus.cookie.DomainCheckUtil
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.Gps2LocationUtil
import com.therouter.TheRouter
import com.therouter.router.Navigator
import com.therouter.router.matchRouteMapForClassName
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    private val splashResultMutable by lazy {
        RsMutableLiveData<SplashManager.SplashResult?>()
    }

    /**
     * Each public property exposes the same lazily created instance as its private mutable twin,
     * typed read-only, so only this class can post values.
     */
    val splashResult: RsLiveData<SplashManager.SplashResult?> by lazy {
        splashResultMutable
    }

    private val capturingMutable by lazy {
        RsMutableLiveData<String>()
    }

    val capturing: RsLiveData<String> by lazy {
        capturingMutable
    }

    private val jumpMutable by lazy {
        RsMutableLiveData<Navigator>()
    }

    val jump: RsLiveData<Navigator> by lazy {
        jumpMutable
    }

    private val errorMutable by lazy {
        RsMutableLiveData<Map<String, String?>>()
    }

    /**
     * Every error map carries the keys title, desc, confirm and cancel; confirm is null in all
     * locally built errors and is set only when the server sends two buttons.
     */
    val error: RsLiveData<Map<String, String?>> by lazy {
        errorMutable
    }


    /**
     * Runs in a view-model coroutine; each path posts at most one value to one of the live data
     * fields and then returns.
     */
    fun handleActionScheme(dataString: String) {
        launchInViewModel {
            val uri = Uri.parse(dataString) ?: return@launchInViewModel
            // A link without action_type ends here without posting anything.
            val actionType = uri.getQueryParameter("action_type") ?: return@launchInViewModel
            when (actionType) {
                "open_vr" -> {
                    // For open_vr with a shoot page on top, a full-screen webview opens only if
                    // DomainCheckUtil allows vr_url, and nothing is posted otherwise; with no
                    // shoot page, vr_url goes to the main page unchecked here.
                    val topShootPath = getTopShootPath()
                    if (topShootPath != null) {
                        (TheRouter.build("lansaren://path/webview").apply {
                            withString("key_url", uri.getQueryParameter("vr_url"))
                            withBoolean("full_screen", true)
                        }).takeIf { DomainCheckUtil.isAllowedUrl(uri.getQueryParameter("vr_url")) }?.let { jumpMutable.postValue(it) }

                    } else {
                        TheRouter.build("lansaren://path/main")
                            .apply {
                                withString("action_type", actionType)
                                withString("vr_url", uri.getQueryParameter("vr_url"))
                            }.let { jumpNavigator ->
                                jumpMutable.postValue(jumpNavigator)
                            }

                    }
                    return@launchInViewModel
                }
                "project_create", "project_modify", "custom_editor", "wake_up" -> {
                    //继续走下面的唤起逻辑
                }
                else -> return@launchInViewModel
            }
            // For create-type actions a shoot page on top takes priority: its route is posted to
            // capturing and neither the offline nor the server step runs.
            val topShootPath = getTopShootPath()
            //只有在拍摄页面新建才唤起拍摄界面
            if (topShootPath != null) {
                capturingMutable.postValue(topShootPath)
                return@launchInViewModel
            }
            //不在拍摄页面才走下面的唤起逻辑
            val offlineId = MD5Util.getStringMD5(StringBuilder().apply {
                append(UserCenter.uid)
                append(UserCenter.identity)
                append(System.currentTimeMillis())
            }.toString()).toLowerCase()

            val prefix = "RSCapture-${offlineId}"

            // Built before the network check but used only in the offline branch below.
            val routerNavigator = buildCreateNavigator(prefix, uri)


            //没有网络或 isLansarenDevice 成立时直接跳转首页，无法构建跳转则提示网络错误
            if (!NetWorkUtil.isNetworkConnected(RsBase.application)
                || NetWorkUtil.isLansarenDevice(RsBase.application)
            ) {
                // Offline, the jump happens only if buildCreateNavigator's strict checks passed;
                // otherwise a network-error dialog is posted and the server is never asked.
                if (routerNavigator == null) {
                    errorMutable.postValue(mapOf(
                        "title" to RsBase.application.getString(R.string.rs_text_third_jump_network_error_title),
                        "desc" to RsBase.application.getString(R.string.rs_text_third_jump_network_error_content),
                        "confirm" to null,
                        "cancel" to RsBase.application.getString(R.string.rs_text_third_jump_network_error_out)
                    ))

                    return@launchInViewModel
                }

                jumpMutable.postValue(routerNavigator)
                return@launchInViewModel
            }
            //验证来源
            val source = uri.getQueryParameter("source")
            // A missing or empty source is rejected before the identity comparison.
            if (source.isNullOrEmpty()) {

                errorMutable.postValue(mapOf(
                    "title" to RsBase.application.getString(R.string.rs_text_third_jump_abnormal),
                    "desc" to RsBase.application.getString(R.string.rs_text_third_jump_param_error),
                    "confirm" to null,
                    "cancel" to RsBase.application.getString(R.string.rs_text_third_jump_network_error_out)
                ))

                return@launchInViewModel
            }
            // An empty local identity rejects every link; otherwise source must equal it exactly,
            // for example source "abc" against identity "abd" posts the source-wrong dialog.
            if (com.lansaren.dimensionplus.user.UserCenter.getInstance().identity
                    .isEmpty()
                || uri.getQueryParameter("source") !=
                com.lansaren.dimensionplus.user.UserCenter.getInstance().identity
            ) {
                //来源与当前身份不符
                errorMutable.postValue(mapOf(
                    "title" to RsBase.application.getString(R.string.rs_text_third_jump_source_wrong_title),
                    "desc" to RsBase.application.getString(R.string.rs_text_third_jump_source_wrong_content),
                    "confirm" to null,
                    "cancel" to RsBase.application.getString(R.string.rs_text_third_jump_network_error_out)
                ))

                return@launchInViewModel
            }

            //请求唤起新建
            val createProjectResult = withContext(Dispatchers.IO) {
                //进行URL Encode
                val encodedUri = URLEncoder.encode(dataString, "utf-8")
                // The whole scheme is URL-encoded into one parameter and sent with the offline
                // prefix and the last location text; the call runs on the IO dispatcher.
                DataRepository.awaitResult(
                    DataRepository.api.wakeUpCreate(
                        encodedUri, prefix,
                        Gps2LocationUtil.getLastLocationText()
                    )
                )
            }

            //唤起新建失败，直接打开首页
            if (createProjectResult.error != null || createProjectResult.data == null) {
                // The server message is preferred, with an empty one falling back to the abnormal
                // text; it is shown as a toast, reported, and the user is sent to the home page.
                val msg = createProjectResult.msg.ifEmpty {
                    RsBase.application.getString(R.string.rs_text_third_jump_abnormal)
                }
                ToastUtil.showDialogToast(msg)

                //上报唤起新建失败事件
                DigHelper.getInstance().reportThirdPartyJumpCheck(msg, dataString)

                val homeNavigator = TheRouter.build("lansaren://path/main")
                jumpMutable.postValue(homeNavigator)
                return@launchInViewModel
            }

            // The check above returned when data was null, so this line is reached only with data
            // present.
            val wakeUpModel = createProjectResult.data!!

            //如果需要弹框提示错误
            if (wakeUpModel.errAction != null) {
                // The number of server buttons picks the dialog. With one button, its title fills
                // cancel. With two, button 1 fills confirm and button 0 fills cancel, each with a
                // string-resource fallback. Any other count, including null, zero or three, skips
                // the dialog and falls through to the normal jump even though errAction is set.
                when (wakeUpModel.errAction?.buttons?.size) {
                    1 -> {
                        errorMutable.postValue(mapOf(
                            "title" to (wakeUpModel.errAction?.title ?: ""),
                            "desc" to (wakeUpModel.errAction?.content ?: ""),
                            "confirm" to null,
                            "cancel" to (wakeUpModel.errAction?.buttons?.getOrNull(0)?.title
                                ?: RsBase.application.getString(R.string.rs_text_third_jump_network_error_out))
                        ))
                        return@launchInViewModel
                    }
                    2 -> {
                        errorMutable.postValue(mapOf(
                            "title" to (wakeUpModel.errAction?.title ?: ""),
                            "desc" to (wakeUpModel.errAction?.content ?: ""),
                            "confirm" to (wakeUpModel.errAction?.buttons?.getOrNull(1)?.title
                                ?: RsBase.application.getString(R.string.confirm)),
                            "cancel" to (wakeUpModel.errAction?.buttons?.getOrNull(0)?.title
                                ?: RsBase.application.getString(R.string.rs_text_third_jump_network_error_out))
                        ))
                        return@launchInViewModel
                    }
                }
            }
            //可正常进行跳转了
            val wakeUpNavigator = buildWakeUpNavigator(wakeUpModel, dataString)
            jumpMutable.postValue(wakeUpNavigator)
        }
    }

    /**
     * Takes the first app task's top activity class, maps it through TheRouter's route table, and
     * returns the first matching path only when it is one of five shoot routes. Returns null when
     * there is no task, no top activity, no route, or a non-shoot route.
     */
    private fun getTopShootPath(): String? {
        //如果在拍摄页面新建，先回到拍摄页面
        val activityManager =
            RsBase.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val topShootPath = activityManager.appTasks.firstOrNull()
            ?.taskInfo
            ?.topActivity
            ?.className
            ?.let { matchRouteMapForClassName(it) }
            ?.firstOrNull()?.path?.takeIf {

                when (it) {
                    "lansaren://path/osc_shoot",
                    "lansaren://path/poincare_shoot",
                    "lansaren://path/phone_shoot",
                    "lansaren://path/galois_shoot",
                    "lansaren://path/pan_shoot" -> {
                        true
                    }
                    else -> {
                        false
                    }
                }

            }
        return topShootPath
    }

    fun loadAd() {
        // The result of getAvailableSplash is fetched on the IO dispatcher and posted as is,
        // including null.
        launchInViewModel {

            val splashResult = withContext(Dispatchers.IO) {
                SplashManager.getAvailableSplash()
            }
            splashResultMutable.postValue(splashResult)
        }
    }

    /**
     * Every extra gets a default, strings "" and ints 0, so the main page receives all ten keys
     * whatever the server omits.
     */
    private fun buildWakeUpNavigator(wakeUpCreateModel: WakeUpCreateModel, scheme: String?) =
        TheRouter.build("lansaren://path/main")
            .apply {
                withString("app_id", wakeUpCreateModel.appId ?: "")
                withString("callback_url", wakeUpCreateModel.callbackUrl ?: "")
                withInt("device_type", wakeUpCreateModel.deviceType ?: 0)
                withInt("is_shoot_16k", wakeUpCreateModel.isShoot16k ?: 0)
                withString("name", wakeUpCreateModel.name ?: "")
                withString("offline_id", wakeUpCreateModel.offlineId ?: "")
                withString("project_id", wakeUpCreateModel.projectId ?: "")
                withString("action_type", wakeUpCreateModel.action?.type ?: "")
                withString("action_url", wakeUpCreateModel.action?.url ?: "")
                withString("origin_uri", scheme ?: "")
            }

    /**
     * Returns a main-page navigator only for project_create when the local identity is non-empty
     * and equals source, ticket, business_info, entity_name and entity_code are absent or empty,
     * name and vr_type are present, and device_type parses as an int. For example, source=ID,
     * name=x, vr_type=1 and device_type=2 with identity ID yield device_type 2 and an empty
     * project_id. device_type=abc yields null.
     */
    private fun buildCreateNavigator(offlineId: String?, uri: Uri?): Navigator? {
        val navigator = TheRouter.build("lansaren://path/main")
        val source = uri?.getQueryParameter("source")
        val ticket = uri?.getQueryParameter("ticket")
        val name = uri?.getQueryParameter("name")
        val projectId = uri?.getQueryParameter("project_id")
        val vrType = uri?.getQueryParameter("vr_type")
        val deviceType = uri?.getQueryParameter("device_type")
        val shoot16k = uri?.getQueryParameter("is_shoot_16k")
        val businessInfo = uri?.getQueryParameter("business_info")
        val entityName = uri?.getQueryParameter("entity_name")
        val entityCode = uri?.getQueryParameter("entity_code")
        val actionType = uri?.getQueryParameter("action_type")
        val appId = uri?.getQueryParameter("appid")
        val callbackUrl = uri?.getQueryParameter("callback_url")
        // baseVerify is used only for action types outside the three named ones. The final check
        // also requires project_create, so neither that branch nor the modify and editor branch
        // ever produces a navigator.
        val baseVerify = !appId.isNullOrEmpty() && !callbackUrl.isNullOrEmpty() && !actionType.isNullOrEmpty()
        val verify = when (actionType) {
            "project_create" -> source != null && name != null && vrType != null && deviceType != null
            "project_modify", "custom_editor" -> source != null && ticket != null && projectId != null
            else -> baseVerify
        }
        if (com.lansaren.dimensionplus.user.UserCenter.getInstance().identity
                .isNullOrEmpty().not()
            && source == com.lansaren.dimensionplus.user.UserCenter.getInstance().identity
            && ticket.isNullOrEmpty() //ticket is null
            && businessInfo.isNullOrEmpty() //business info is null
            && entityName.isNullOrEmpty() //entity name is null
            && entityCode.isNullOrEmpty() //entity code is null
            && verify //params verify
            && actionType == "project_create" //only create action supported
            && deviceType?.toIntOrNull() != null //only device type not null
        ) {
            navigator.apply {
                withString("action_type", actionType)
                withString("name", name)
                withString("offline_id", offlineId)
                withString("project_id", "")
                // device_type was already shown to parse, so the 0 fallback is not reached on this
                // path.
                withInt("device_type", deviceType?.toIntOrNull() ?: 0)
            }
            return navigator
        }
        return null
    }

}
