/*
 * Specialises the shared project notification screen for VR message notifications, reporting
 * "comment" as its source type. Every model produced by the parent mapping has its deviceType
 * blanked. Opening a notification first sends a click report, then hands the project id, url,
 * webHasNav and fetch result to notificationVModel. onCreate only swaps in the VR message title.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.widget.TextView
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.MessageResult
import com.lansaren.dimensionplus.model.ProjectNotificationModel
import com.lansaren.dimensionplus.utils.DigHelper
import kotlin.Pair

/**
 * 项目 VR 留言（互动留言）
 */
class ProjectVRMessageNotificationActivity : ProjectStatusRelatedNotificationActivity() {

    override val sourceType: String
        get() = "comment"

    /**
     * A null model from the parent passes through as null; apply runs only on a non-null model.
     */
    override fun toNotificationModel(notificationMessage: MessageResult): ProjectNotificationModel? {
        return super.toNotificationModel(notificationMessage)?.apply {
            deviceType = ""
        }
    }

    /**
     * fetchProjectInfoPair is forwarded untouched, so either element of the pair may be null here.
     */
    override fun openProject(
        notificationModel: ProjectNotificationModel,
        fetchProjectInfoPair: Pair<ProjectModel?, RsException?>
    ) {
        // 埋点
        DigHelper.getInstance().reportMessageInteractClick(notificationModel.projectId, notificationModel.title)
        // 打开项目
        notificationVModel.onVRMessageNotificationClicked(
            this,
            notificationModel.projectId,
            notificationModel.url,
            notificationModel.webHasNav,
            fetchProjectInfoPair
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 替换标题
        findViewById<TextView>(com.calroto.android.R.id.tv_title).text = getString(R.string.rs_text_vrmessage_notification)
    }
}
