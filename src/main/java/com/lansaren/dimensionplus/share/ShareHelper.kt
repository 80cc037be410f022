/*
 * Starts the sharing flow and wraps the share-related server calls in one singleton. The flow goes
 * shareProject, then a network check, then a click report, then SharePopupWindow;
 * showSharePopWindow and toActiveAndShare both feed into it. The other methods send single
 * requests, either through DataRepository.request with the result passed to postWrapped, or as a
 * suspending await. Only the two password methods share the lazily built apiServiceNew.
 */
package com.lansaren.dimensionplus.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.toJson
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.active.ActiveRepository
import com.lansaren.dimensionplus.model.ActiveAndShareEntity
import com.lansaren.dimensionplus.model.ActiveFrom
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.model.SharePasswordModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
object ShareHelper {

    /**
     * Built on first use against the active host and used only by the two share-password methods;
     * shareDetail uses DataRepository.apiServiceNew() instead.
     */
    private val apiServiceNew by lazyInstance { RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveHost()).create(ApiService::class.java) }

    /**
     * The `from` string goes to SharePopupWindow unchanged; the report type sent by shareProject
     * is a separate mapping and uses different words for EDIT and APP.
     */
    @Keep
    enum class ShareFrom(val from: String) {
        APP("app"), EDIT("edit"), TOGETHER("together")
    }
    /**
     * 分享项目
     * @param context 上下文
     * @param data 项目数据
     * @param shareItem 指定需要展示的分享icon
     * @param needPermission 需要鉴权
     * @param function 结果回调
     */
    fun shareProject(
        context: Context,
        data: ProjectModel,
        source: String = "",
        shareItem: List<String> = listOf(),
        from: ShareFrom,
        needPermission: Boolean = false,
        isCollects: Boolean = false,
        function: ((ActiveResourceModel) -> Unit)? = null
    ) {
        // When offline or restricted, it shows a toast and returns, so no click is reported and no
        // popup or callback follows.
        if (!NetWorkUtil.isNetworkConnected(context) || NetWorkUtil.isNetworkRestricted(context)) {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_no_net))
            return
        }
        // isCollects takes priority over the origin. For example, EDIT with isCollects=true
        // reports "collects", EDIT alone reports "editor", and TOGETHER falls to the else branch
        // and reports "together".
        val type = if (isCollects) {
            "collects"
        } else when (from) {
            ShareFrom.EDIT -> "editor"
            ShareFrom.APP -> "project"
            else -> "together"
        }
        // The click is reported before the popup opens, so it is counted even if the user then
        // dismisses the popup without sharing.
        DigHelper.getInstance().reportShareClick(
            data.offLineId,
            data.projectOfflineId,
            data.resourceCode, type
        )
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException before anything is shown.
        SharePopupWindow(
            context as Activity,
            data,
            source,
            shareItem.toTypedArray(),
            from.from,
            needPermission,
            isCollects
        ).apply {
            // The callback may be null, in which case the popup has nothing to notify.
            resultCallback = function
        }.show()
    }

    /**
     * 显示分享弹窗
     * @param context
     * @param shareItems 需要展示的分享icon
     * @param data 数据
     */
    fun showSharePopWindow(
        context: Context, from: ShareFrom, shareItems: List<String>, data: ProjectModel,
        isCollects: Boolean = false, function: ((ActiveResourceModel) -> Unit)? = null,
    ) {
        RsLog.logDefault("showSharePopWindow data = $data")
        // Always asks for permission checking and passes an empty source, whatever the caller
        // wanted.
        shareProject(context, data, "", shareItems, from, needPermission = true, isCollects, function)
    }

    /**
     * 激活并分享
     * @param context
     * @param activeAndShareEntity
     * @param function 结果回调
     */
    fun toActiveAndShare(
        context: Context, from: ShareFrom, activeAndShareEntity: ActiveAndShareEntity,
        function: ((ActiveResourceModel) -> Unit)? = null
    ) {
        RsLog.logDefault("toActiveAndShare activeAndShareEntity = $activeAndShareEntity")
        // Builds a minimal model from the entity; projectId fills both serverProjectId and
        // projectId, and fields not copied, such as projectOfflineId, keep ProjectModel defaults,
        // which then reach the click report.
        val data = ProjectModel().apply {
            resourceCode = activeAndShareEntity.resourceCode
            projectName = activeAndShareEntity.projectName
            titlePictureUrl = activeAndShareEntity.titlePictureUrl
            sharePictureUrl = activeAndShareEntity.sharePictureUrl
            vrUrl = activeAndShareEntity.vrUrl
            projectCreateTime = activeAndShareEntity.createTime
            serverProjectId = activeAndShareEntity.projectId
            offLineId = activeAndShareEntity.offlineId
            projectId = activeAndShareEntity.projectId
            isActive = true
        }
        // Going through showSharePopWindow means needPermission is true and isCollects is false
        // for every activated share.
        showSharePopWindow(context, from, activeAndShareEntity.shareItems, data,function = function)
    }

    /**
     * 打开对应的分享的VR页面，不进行激活及分享操作
     * @param context
     * @param shareUrl
     */
    fun openShareView(context: Context, shareUrl: String) {
        // A plain VIEW intent for the URL, so whichever app handles that URI opens it; nothing is
        // reported or activated here.
        val action = Intent()
        action.action = "android.intent.action.VIEW"
        action.data = Uri.parse(shareUrl)
        context.startActivity(action)
    }

    /**
     * 置为禁用
     * @param resourceCode
     * @param success
     * @param onFailed
     */
    fun setProjectInactive(resourceCode: String, success: () -> Unit, onFailed: (String) -> Unit) {
        // Sends the current user's id with the resource code; any non-null error counts as failure
        // and passes errorMessage on.
        DataRepository.request(
            DataRepository.apiService().setProjectInactive(
                resourceCode,
                UserCenter.getInstance().userId
            )
        ) { rsData ->
            postWrapped {
                if (rsData.error == null) {
                    success.invoke()
                } else {
                    onFailed.invoke(rsData.errorMessage)
                }
            }
        }
    }

    /**
     * Suspends until the call completes; code 0 counts as success and hands over data, any other
     * code passes the status string. The callbacks run directly in the caller's coroutine, not
     * through postWrapped.
     */
    suspend fun shareDetail(resourceCode: String, projectId: String, shareId: String, useCache: Boolean, onSuccess: (ShareDetailModel) -> Unit, onFailure: (String) -> Unit) {
        val baseResultModel = DataRepository.apiServiceNew().shareDetail(resourceCode, projectId, shareId, useCache).await()
        if (baseResultModel.code == 0) {
            onSuccess.invoke(baseResultModel.data)
        } else {
            onFailure.invoke(baseResultModel.status)
        }
    }

    fun switchSharePassword(
        enterpriseId: Long,
        linkCode: String,
        oldPassword: Int,
        callback: (SharePasswordModel?) -> Unit
    ) {
        // The callback gets the response's data field, which may be null, so callers must handle a
        // null model.
        DataRepository.request(apiServiceNew.switchSharePassword(enterpriseId, linkCode, oldPassword)) { data ->
            postWrapped {
                callback(data.data)
            }
        }
    }

    fun updateSharePassword(
        enterpriseId: Long,
        linkCode: String,
        newPassword: String,
        callback: (SharePasswordModel?) -> Unit
    ) {
        // Same pattern as switchSharePassword, but sends the new password as a String where the
        // switch call takes the old one as an Int.
        DataRepository.request(apiServiceNew.updateSharePassword(enterpriseId, linkCode, newPassword)) { data ->
            postWrapped {
                callback(data.data)
            }
        }
    }

    /**
     * 激活资源，完成后回调 onFinish
     * @param context 上下文
     * @param data 项目数据
     * @param onFinish 回调
     */
    fun toActiveAndCheckShare(
        context: Context,
        data: ProjectModel,
        onFinish: (ActiveResourceModel) -> Unit
    ) {
        // Activation, logging and onFinish all run inside withContext(Dispatchers.Main), so
        // onFinish is invoked on the main dispatcher once projectActive returns.
        launchCoroutine {
            withContext(Dispatchers.Main) {
                // ActiveFrom.CARD_SHARE marks the activation's origin, and serverProjectId, not
                // projectId, identifies the project.
                val activeResource = ActiveRepository.projectActive(
                    context,
                    data.resourceCode,
                    ActiveFrom.CARD_SHARE,
                    data.serverProjectId
                )
                RsLog.logDefault("RsShareActive ${activeResource.toJson()}")
                onFinish.invoke(activeResource)
            }
        }
    }


}
