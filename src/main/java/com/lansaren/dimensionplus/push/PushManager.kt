/*
 * Wraps the RsPush client. init registers a callback and then starts push, and each registration
 * success binds the current user's id as the push account. Notification clicks are parsed from
 * JSON: a click report is sent whenever message_type is present. When id, message_scheme and
 * message_type are all present, an OnPushClickedEvent is built, stored in pushClickedEvent and
 * posted on EventBus. Shown notifications post an OnPushShowEvent carrying the message type.
 * setTags replaces the remote tags and remembers the list, so that syncTags can later delete those
 * same tags.
 */
package com.lansaren.dimensionplus.push

import android.content.Context
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.event.OnPushClickedEvent
import com.lansaren.dimensionplus.event.OnPushShowEvent
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.user.UserCenter
import com.calroto.android.push.RsPush
import com.calroto.android.push.RsPushCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object PushManager {

    private val tag = "rspush------"

    /**
     * Last list passed to setTags; it stays empty until setTags runs, so syncTags deletes nothing
     * before then.
     */
    private var tags = listOf<String>()

    /**
     * Keeps the latest click event after posting, so code that looks later can still read it;
     * nothing here clears it.
     */
    var pushClickedEvent: OnPushClickedEvent? = null

    fun bindUser(context: Context) {
        // Binding is silently skipped when no user model exists or the user has no id.
        val userModel = UserCenter.getInstance().userModel ?: return
        val userId = userModel.id ?: return
        RsPush.instance.bindAccount(context, userId)
        UserCenter.getInstance().updateTag()
    }

    /**
     * 通知到消息是否分享给当前用户的消息
     */
    private fun isMessageForCurrentUser(pushData: JSONObject): Boolean {
        val userId: String = UserCenter.getInstance().userId
        val identity = UserCenter.getInstance().identity
        // Both fields must be present and match exactly; a missing user_id or source yields false
        // rather than throwing.
        return !pushData.isNull("user_id") && !pushData.isNull("source") && pushData.getString("user_id") == userId && pushData.getString("source") == identity
    }

    fun stopPush(context: Context) {
        RsPush.instance.clearAccounts(context)
    }

    fun syncTags(context: Context) {
        // Converting to a LinkedHashSet drops duplicate tags while keeping their order.
        RsPush.instance.deleteTags(context, tags.toCollection(LinkedHashSet()))
    }

    fun init(context: Context) {
        RsLog.logTrace("初始化push")
        // The callback is set before setupPush runs below, so a registration success during setup
        // already reaches bindUser.
        RsPush.instance.setCallback(object : RsPushCallback() {
            override fun onRegisterSuccess(regId: String?) {
                super.onRegisterSuccess(regId)
                bindUser(context)
            }

            override fun onNotificationClicked(dataJson: String) {
                super.onNotificationClicked(dataJson)
                RsLog.logDefault("$tag $dataJson")
                // An empty payload is ignored; malformed JSON or a field of the wrong type is
                // caught below and only printed.
                if (dataJson.isNotEmpty()) {
                    try {
                        val jsonObject = JSONObject(dataJson)
                        // 上报点击行为
                        if (!jsonObject.isNull("message_type")) {
                            val push_type = jsonObject.getString("message_type")
                            // Defaults: projectId stays empty and status stays -1 when
                            // message_scheme or these fields are absent.
                            var projectId = ""
                            var status = -1
                            if (!jsonObject.isNull("message_scheme")) {
                                val content = jsonObject.getJSONObject("message_scheme")
                                if (!content.isNull("project_id")) {
                                    projectId = content.getString("project_id")
                                }
                                if (!content.isNull("status")) {
                                    status = content.getInt("status")
                                }
                            }
                            // The report is sent independently of the event below, so a payload
                            // with message_type but no id is still counted.
                            DigHelper.getInstance().reportPushMessageClick(projectId, push_type, status)
                        }
                        if (!jsonObject.isNull("id") && !jsonObject.isNull("message_scheme") && !jsonObject.isNull("message_type")) {
                            // getInt throws if id is not numeric, which skips the event, but the
                            // click report above has already been sent.
                            val id = jsonObject.getInt("id")
                            var projectId = ""
                            var linkUrl = ""
                            // Navigation defaults to shown when show_nav is absent.
                            var shouldShowNavigation = true
                            val scheme = jsonObject.getJSONObject("message_scheme")
                            if (!scheme.isNull("project_id")) {
                                projectId = scheme.getString("project_id")
                            }
                            if (!scheme.isNull("h5_url")) {
                                linkUrl = scheme.getString("h5_url")
                            }
                            if (!scheme.isNull("show_nav")) {
                                shouldShowNavigation = scheme.getBoolean("show_nav")
                            }
                            val push_type = jsonObject.getString("message_type")
                            // The identity check reads the top-level user_id and source, not
                            // fields inside message_scheme.
                            val isForCurrentUser = isMessageForCurrentUser(jsonObject)
                            val event = OnPushClickedEvent(id = id, projectId = projectId, messageType = push_type, url = linkUrl, webHasNav = shouldShowNavigation, isCurrentUserIdentity = isForCurrentUser)
                            // Stored before posting, so subscribers handling the post can already
                            // read it from here.
                            pushClickedEvent = event
                            EventBus.getDefault().post(event)
                        }
                        if (!jsonObject.isNull("scheme")) {
                            val schemeString = jsonObject.getString("scheme")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onNotificationShowed(dataJson: String) {
                super.onNotificationShowed(dataJson)
                if (dataJson.isNotEmpty()) {
                    try {
                        val jsonObject = JSONObject(dataJson)
                        if (!jsonObject.isNull("message_type")) {
                            val push_type = jsonObject.getString("message_type")
                            EventBus.getDefault().post(OnPushShowEvent(push_type))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        RsPush.instance.setupPush(context,true)
    }

    fun setTags(context: Context, tags: List<String>) {
        this.tags = tags
        // Replaces the remote tag set with these tags, with duplicates removed.
        RsPush.instance.clearAndAppendTags(context, tags.toCollection(LinkedHashSet()))
    }

}
