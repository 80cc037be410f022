/*
 * Wraps the notification endpoints for the signed-in user and decides where a tapped notification
 * leads, based on the project's status. Each request method builds its call from the lazily
 * created ApiService and the current user id, passes it to DataRepository.request, and reduces the
 * result to a success flag for the caller, logging any error. The two click handlers take a
 * project lookup the caller has already done, as a (model, error) pair. Inside the block given to
 * postWrapped they either show a toast or open the main screen, a web view or feedback. The lazy
 * service is the only state the instance keeps.
 */
package com.lansaren.dimensionplus.vmodel

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectStatus
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.model.MessageListResult
import com.lansaren.dimensionplus.model.MessageOverviewListResult
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.user.UserCenter

import kotlin.Lazy
import kotlin.Pair

class NotificationServiceVModel : ViewModel() {
    /**
     * Kotlin's Lazy computes its value once, so the active host is read only on first use and this
     * instance keeps that host afterwards.
     */
    private val apiServiceNew: Lazy<ApiService> = lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveHost())
            .create(ApiService::class.java)
    }

    /**
     * Reading value here is what triggers the one-time Retrofit setup on the first request.
     */
    private fun getApiServiceNew(): ApiService {
        return apiServiceNew.value
    }

    /**
     * Success depends only on whether the result carries an error; on success it.data is handed to
     * the callback unchanged. The callback runs before the error is logged.
     */
    fun getOverviewNotificationList(callback : (success: Boolean, information: MessageOverviewListResult?) -> Unit) {
        DataRepository.request(getApiServiceNew().getMessageOverview(UserCenter.getInstance().userId)) {
            if (it.error != null) {
                callback(false, null)
                RsLog.error("获取频道消息列表失败，errCode=${it.error?.code}，msg=${it.error?.message}")
            } else {
                callback(true, it.data)
            }
        }
    }

    /**
     * page and pageSize are forwarded as given, with no range check, together with the current
     * user id read at call time.
     */
    fun getSingleNotificationList(messageType: String, page: Int, pageSize: Int, callback : (success: Boolean, information: MessageListResult?) -> Unit) {
        DataRepository.request(getApiServiceNew().getMessageList(UserCenter.getInstance().userId, messageType, page, pageSize)) {
            if (it.error != null) {
                callback(false, null)
                RsLog.error("获取普通消息列表失败，errCode=${it.error?.code}，msg=${it.error?.message}")
            } else {
                callback(true, it.data)
            }
        }
    }

    /**
     * Any response body is ignored; the callback only learns whether the result had an error.
     */
    fun setNotificationReadSingle(messageId: Long, callback : (success: Boolean) -> Unit) {
        DataRepository.request(getApiServiceNew().setMessageReadSingle(UserCenter.getInstance().userId, messageId)) {
            if (it.error != null) {
                callback(false)
                RsLog.error("设置单条消息已读失败，errCode=${it.error?.code}，msg=${it.error?.message}")
            } else {
                callback(true)
            }
        }
    }

    /**
     * Marks every message of the given messageType as read for the current user; it reports only
     * success or failure.
     */
    fun setNotificationReadAll(messageType: String, callback : (success: Boolean) -> Unit) {
        DataRepository.request(getApiServiceNew().setMessageReadAll(UserCenter.getInstance().userId, messageType)) {
            if (it.error != null) {
                callback(false)
                RsLog.error("设置全部消息已读失败，errCode=${it.error?.code}，msg=${it.error?.message}")
            } else {
                callback(true)
            }
        }
    }

    /**
     * Like the read calls, failure is reported to the callback first and then logged with the
     * error code and message.
     */
    fun deleteNotification(messageId: Long, callback : (success: Boolean) -> Unit) {
        DataRepository.request(getApiServiceNew().deleteMessage(UserCenter.getInstance().userId, messageId)) {
            if (it.error != null) {
                callback(false)
                RsLog.error("删除单条消息失败，errCode=${it.error?.code}，msg=${it.error?.message}")
            } else {
                callback(true)
            }
        }
    }

    /**
     * The network error in the pair is checked before the model, so a failed lookup shows the
     * disconnected toast even if a model was also supplied. A null model with no error is treated
     * as a deleted project. For finished projects the caller's url and webHasNav are used, not
     * fields of the project model.
     */
    fun onVRMessageNotificationClicked(context: Context, projectId: String, url: String, webHasNav: Boolean, fetchProjectInfo: Pair<ProjectModel?, RsException?>) {
        postWrapped {
            if (fetchProjectInfo.second != null) {
                ToastUtil.showShortMessage(context.getString(R.string.rs_text_net_disconnected))
                return@postWrapped
            }
            if (fetchProjectInfo.first == null) {
                ToastUtil.showShortMessage(context.getString(R.string.rs_text_project_deleted))
                return@postWrapped
            }
            // Only the statuses listed below lead anywhere; any other status ends the block with
            // no navigation and no toast.
            when (fetchProjectInfo.first!!.status) {
                ProjectStatus.PROCESSING_STATUS -> {
                    context.apply {
                        val intent = Intent(this, MainActivity::class.java)
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task has
                        // the activities above it closed and receives this intent, carrying the
                        // project id under TARGET_PROJECT_ID.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("TARGET_PROJECT_ID", projectId)
                        startActivity(intent)
                    }
                }
                ProjectStatus.COMPLETED_STATUS, ProjectStatus.PROCESSING_SUCCESS_REMOTE -> {
                    // Opens the caller's url in the in-app web view.
                    WebViewActivity.startWebViewActivity(context, url, "", webHasNav)
                }
                // A project still waiting to be processed goes to the main screen in the same way
                // as one being processed.
                ProjectStatus.WAIT_FOR_PROCESS -> {
                    context.apply {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("TARGET_PROJECT_ID", projectId)
                        startActivity(intent)
                    }
                }
                ProjectStatus.PROCESSING_FAILED_STATUS -> {
                    // projectId is substituted into the failure text. For example, a resource of
                    // "Project %s failed" with id "42" becomes "Project 42 failed". That text
                    // pre-fills the feedback page.
                    val errorMsg = String.format(context.getString(R.string.rs_text_my_project_failed), projectId)
                    FeedbackUtils.startFeedback(context, pageName = "NotificationCenterActivity", content = errorMsg)
                }
                // All three upload states go to the main screen with the project id, as the
                // processing states do.
                ProjectStatus.UPLOADING_FAIL_SERVER, ProjectStatus.UPLOADING, ProjectStatus.UPLOADING_FAIL -> {
                    context.apply {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("TARGET_PROJECT_ID", projectId)
                        startActivity(intent)
                    }
                }
            }
        }
    }


    /**
     * Uses the same error, deleted and status checks as onVRMessageNotificationClicked. The only
     * difference is the finished-project branch, where the URL comes from the fetched model and
     * not from the caller.
     */
    fun onProjectNotificationClicked(context: Context, projectId: String, fromNotification: Boolean, fetchProjectInfo: Pair<ProjectModel?, RsException?>) {
        postWrapped {
            if (fetchProjectInfo.second != null) {
                ToastUtil.showShortMessage(context.getString(R.string.rs_text_net_disconnected))
                return@postWrapped
            }
            if (fetchProjectInfo.first == null) {
                ToastUtil.showShortMessage(context.getString(R.string.rs_text_project_deleted))
                return@postWrapped
            }
            // The null checks above make the non-null assertion hold here.
            val info =  fetchProjectInfo.first!!
            when (info.status) {
                ProjectStatus.PROCESSING_STATUS -> {
                    context.apply {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("TARGET_PROJECT_ID", projectId)
                        startActivity(intent)
                    }
                }
                ProjectStatus.COMPLETED_STATUS, ProjectStatus.PROCESSING_SUCCESS_REMOTE -> {
                    val userModel = UserCenter.getInstance().userModel
                    // TextUtils.equals handles null, so a missing user model or vr_template gives
                    // false and falls through to the detail URL. Only the exact value "prirevio"
                    // opens the preview URL, with the flag false.
                    if (TextUtils.equals(userModel?.vr_template, "prirevio")) {
                        WebViewActivity.startWebViewActivity(context, info.projectPreviewUrl, false)
                    } else {
                        WebViewActivity.startWebViewActivity(context, info.projectDetailUrl, true)
                    }
                }
                ProjectStatus.WAIT_FOR_PROCESS -> {
                    context.apply {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("TARGET_PROJECT_ID", projectId)
                        startActivity(intent)
                    }
                }
                // A failed project opens feedback, the same as in the VR handler, with the project
                // id in the message.
                ProjectStatus.PROCESSING_FAILED_STATUS -> {
                    val errorMsg = String.format(context.getString(R.string.rs_text_my_project_failed), projectId)
                    FeedbackUtils.startFeedback(context, pageName = "NotificationCenterActivity", content = errorMsg)
                }
                // Upload states lead to the main screen, where the project is addressed by the
                // TARGET_PROJECT_ID extra.
                ProjectStatus.UPLOADING_FAIL_SERVER, ProjectStatus.UPLOADING, ProjectStatus.UPLOADING_FAIL -> {
                    context.apply {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("TARGET_PROJECT_ID", projectId)
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
