/*
 * Answers Flutter method calls about the signed-in account by reading and writing the UserCenter
 * singleton. "getAccountInfo" copies fields from the current user model into a Flutter-side
 * UserModel and Identity, wraps them in an AccountInfo, and replies with a JSON string. "logout"
 * hands off to UserCenter. "switchIdentity" parses an Identity from the call arguments, writes its
 * fields onto the stored user, and then calls update.
 */
package com.lansaren.dimensionplus.flutter

import com.lansaren.android.flutter.base.RsFlutterChannel
import com.lansaren.android.flutter.parseParam
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.dimensionplus.flutter.models.AccountInfo
import com.lansaren.dimensionplus.flutter.models.Identity
import com.lansaren.dimensionplus.user.UserCenter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AccountDataMethodChannel : RsFlutterChannel() {
    override fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "getAccountInfo" -> {
                // The !! on the next line relies on isLogin being true only when userModel is set;
                // if userModel is null anyway, it throws.
                if (UserCenter.getInstance().isLogin) {
                    val old = UserCenter.getInstance().userModel!!
                    val model = com.lansaren.dimensionplus.flutter.models.UserModel()
                    model.user_id = old.user_id
                    model.bind_url = old.bind_url
                    model.display_name = old.display_name
                    model.token = old.token
                    // Field names differ between the two models: identityHanZi becomes name,
                    // identity becomes source, chargeLevel becomes charge_level and avatarUrl
                    // becomes avatar.
                    val identity = Identity()
                    identity.name = old.identityHanZi
                    identity.source = old.identity
                    identity.charge_level = old.chargeLevel
                    identity.avatar = old.avatarUrl
                    val ltMessageInfo = AccountInfo()
                    ltMessageInfo.loginStatus = "LOGGEDIN"
                    ltMessageInfo.userModel = model
                    ltMessageInfo.identity = identity

                    // Only the identity part is logged, but the whole AccountInfo is returned,
                    // serialised to a JSON string rather than sent as a map.
                    RsLog.logDefault(JsonUtil.toJson(ltMessageInfo.identity))
                    result.success(JsonUtil.toJson(ltMessageInfo))
                } else {
                    // The logged-out reply sets only loginStatus; userModel and identity keep
                    // whatever defaults AccountInfo gives them.
                    val ltMessageInfo = AccountInfo()
                    ltMessageInfo.loginStatus = "NOTLOGIN"
                    result.success(JsonUtil.toJson(ltMessageInfo))
                }
            }
            "logout" -> {
                UserCenter.getInstance().logout()
                // The empty string is the success payload the Dart side receives.
                result.success("")
            }
            "switchIdentity" -> {
                // If parsing throws, the exception message becomes the error code (empty when it
                // is null), and the handler returns before the login check, so the user is left
                // untouched.
                val identity = try {
                    val arguments = methodCall.arguments
                    parseParam(arguments, Identity::class.java)
                } catch (e: Exception) {
                    result.error(e.message ?: "", "", "")
                    return
                }

                // Arguments are parsed before login is checked, so bad arguments report the parse
                // error even when nobody is logged in.
                if (!UserCenter.getInstance().isLogin) {
                    result.error("not login", "", "")
                    return
                }
                // This changes the stored model in place before passing it to update. Here
                // identityHanZi is read from identity.text, while getAccountInfo fills
                // identity.name from identityHanZi, so the two directions use different Identity
                // fields.
                val user = UserCenter.getInstance().userModel!!
                user.identity = identity.source
                user.chargeLevel = identity.charge_level
                user.identityHanZi = identity.text
                user.vr_template = identity.vr_template
                user.avatarUrl = identity.avatar
                user.display_name = identity.nick_name
                user.introduction = identity.introduction
                user.teamType = identity.team_type
                user.defaultDevicesList = identity.default_devices
                UserCenter.getInstance().update(user)
                result.success("")
            }
        }
    }
}
