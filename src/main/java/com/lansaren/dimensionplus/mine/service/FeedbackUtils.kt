package com.lansaren.dimensionplus.mine.service

import android.app.Application
import android.content.Context
import com.alibaba.fastjson.JSON
import com.qiyukf.unicorn.api.ProductDetail
import com.qiyukf.unicorn.api.SDKEvents
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.qiyukf.unicorn.api.event.EventProcessFactory
import com.qiyukf.unicorn.api.msg.MessageService
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.feedback.ServiceActivity
import com.lansaren.dimensionplus.user.UserCenter
import java.io.File

/**
 * Customer service and feedback over the Qiyu SDK. init(app) only configures the SDK at process
 * start; init() starts it once the user has agreed to the privacy policy. Every page opens the
 * chat through ServiceActivity, which sends the text, images and log it is given.
 */
object FeedbackUtils {

    private const val APP_KEY = "<QIYU_APP_KEY>"

    /** Event type of the SDK's permission request, answered by RequestPermissionEvent. */
    private const val EVENT_REQUEST_PERMISSION = 5

    private var application: Application? = null

    @JvmStatic
    fun init(app: Application) {
        application = app
        val options = YSFOptions()
        options.sdkEvents = SDKEvents()
        options.sdkEvents.eventProcessFactory = EventProcessFactory { eventType ->
            if (eventType == EVENT_REQUEST_PERMISSION) RequestPermissionEvent() else null
        }
        Unicorn.config(app, APP_KEY, options, GlideImageLoader(app))
    }

    /**
     * Starts the configured SDK and hands it the logged-in user.
     */
    @JvmStatic
    fun init() {
        if (application == null) return
        Unicorn.initSdk()
        updateUserInfo()
    }

    @JvmStatic
    fun updateUserInfo() {
        val userModel = UserCenter.getInstance().userModel ?: return
        val data = ArrayList<FeedbackDataModel>()
        data.add(FeedbackDataModel().apply { key = "real_name"; value = userModel.display_name })
        data.add(FeedbackDataModel().apply { key = "mobile_phone"; value = userModel.phone })
        data.add(FeedbackDataModel().apply { key = "email"; value = userModel.email })
        val userInfo = YSFUserInfo()
        userInfo.userId = userModel.user_id
        userInfo.data = JSON.toJSONString(data)
        Unicorn.setUserInfo(userInfo)
    }

    @JvmStatic
    fun clearUserInfo() {
        Unicorn.logout()
    }

    /**
     * The card shown at the top of the chat: the account, identity, app version and phone.
     */
    @JvmStatic
    fun buildProductDetail(): ProductDetail {
        return ProductDetail.Builder()
            .setTitle("用户信息")
            .setDesc(UserCenter.getInstance().userInfo)
            .setShow(1)
            .setAlwaysSend(true)
            .build()
    }

    fun openFeedback(context: Context, source: String = "", fromUrl: String = source) {
        ServiceActivity.open(context, fromUrl = fromUrl)
    }

    fun openFeedbackWithLog(context: Context, fromUrl: String, localLogUrl: String) {
        ServiceActivity.open(context, fromUrl = fromUrl, logPath = localLogUrl)
    }

    /**
     * Opens the chat with content already typed as the first message.
     */
    fun startFeedback(context: Context, pageName: String, content: String) {
        ServiceActivity.open(context, fromUrl = pageName, msg = content)
    }

    /**
     * Hands a feedback (text, image paths and a log file) to the chat, which sends them.
     */
    fun submitFeedback(context: Context, text: String, files: List<String>, logPath: String) {
        ServiceActivity.open(context, fromUrl = "feedback", msg = text, list = ArrayList(files), logPath = logPath)
    }

    @JvmStatic
    fun sendText(text: String) {
        MessageService.sendMessage(UnicornMessageBuilder.buildTextMessage(text))
    }

    @JvmStatic
    fun sendImage(file: File) {
        MessageService.sendMessage(UnicornMessageBuilder.buildImageMessage(file.absolutePath))
    }

    @JvmStatic
    fun sendLogFile(path: String) {
        val file = File(path)
        if (!file.exists()) {
            RsLog.logDefault("FeedbackUtils sendLogFile not found $path")
            return
        }
        MessageService.sendMessage(UnicornMessageBuilder.buildFileMessage(file, file.name))
    }
}
