/*
 * A notification screen that reuses the project-status notification flow with three changes. It
 * takes its title from the notification title, blanks the device type, and opens the notification
 * URL in WebViewActivity with an empty title. onCreate has no Kotlin body, and the companion
 * initializer loads its native implementation when the class loads. TitleSetter is a function
 * object that writes a given title into the tv_title view.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.widget.TextView
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.dimensionplus.model.MessageResult
import com.lansaren.dimensionplus.model.ProjectNotificationModel
import com.calroto.android.R
import sulpnoisnemid.eeslaer.moc.StubApp

/**
 * 通用的通知页面
 */
class CommonNotificationActivity : ProjectStatusRelatedNotificationActivity() {

    override fun getTitleText(): String {
        // A missing title shows as an empty string.
        return getNotificationTitle() ?: ""
    }

    /**
     * 将设备类型置为空值。
     */
    override fun toNotificationModel(notificationMessage: MessageResult): ProjectNotificationModel? {
        // If the parent returns null, the result stays null and nothing is changed.
        return super.toNotificationModel(notificationMessage)?.apply { deviceType = "" }
    }

    override fun openWebPage(
        notificationModel: ProjectNotificationModel,
        lessThanAReleasedVersion: Pair<ProjectModel, RsException?>?
    ) {
        // lessThanAReleasedVersion is ignored here, and the page is opened the same way every
        // time.
        WebViewActivity.startWebViewActivity(
            this,
            notificationModel.url,
            "",
            notificationModel.webHasNav
        )
    }

    public override external fun onCreate(savedInstanceState: Bundle?)

    class TitleSetter(private val activity: CommonNotificationActivity, private val title: String): () -> Unit {
        override fun invoke() {
            setTitle()
        }

        // The cast throws if tv_title is missing from the layout or is not a TextView.
        private fun setTitle() {
            (activity.findViewById(R.id.tv_title) as TextView).text = title
        }

    }

    companion object {
        /**
         * This runs when the class initializes, which is before the framework can call the native
         * onCreate.
         */
        init {
            // 加载本地方法实现
            StubApp.interface11(9553)
        }
    }

}
