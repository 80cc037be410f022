/*
 * Holds the signed-in user in memory and keeps it in step with SPAccountUtils storage, account
 * view state, feedback, push and the event uploader. Login, update and logout change the model and
 * then update those parts in turn, while token refresh requests a new token and writes it back
 * into the current model. The single instance is built lazily and takes its starting state from
 * offline mode or storage; destroy drops it, so the next getInstance loads that state again. Token
 * checks compare the model's expiry times, in seconds, with the clock.
 */
package com.lansaren.dimensionplus.user;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.log.RsEventUploader;
import com.lansaren.android.log.RsLog;
import com.lansaren.dimensionplus.Debug;
import com.lansaren.dimensionplus.adapter.HslCallbackAdapter;
import com.lansaren.dimensionplus.init.PushInit;
import com.lansaren.dimensionplus.mine.AccountVModel;
import com.lansaren.dimensionplus.mine.service.FeedbackUtils;
import com.lansaren.dimensionplus.model.TokenRefreshModel;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.net.ApiService;
import com.lansaren.dimensionplus.net.DataRepository;
import com.lansaren.dimensionplus.net.NetWorkAddressConfig;
import com.lansaren.dimensionplus.net.RetrofitManager;
import com.lansaren.dimensionplus.offline.OfflineManager;
import com.lansaren.dimensionplus.push.PushManager;
import com.calroto.android.sdk.RsLoginSdk;

import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * 用户个人中心，控制用户登录、登出
 */
@Keep
public class UserCenter {

    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile UserCenter instance;

    @Nullable
    private UserModel mUserModel;
    /**
     * Set only by the constructor, Login and logout; update and token refresh leave it unchanged.
     */
    private Boolean login;
    public boolean selectIdentityManual =false;

    public static void destroy() {
        instance = null;
    }

    public static UserCenter getInstance() {
        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    instance = new UserCenter();
                }
            }
        }
        return instance;
    }

    private UserCenter() {
        // Offline mode counts as logged in with the offline user and skips stored data.
        if (OfflineManager.isOfflineMode()) {
            login = true;
            mUserModel = OfflineManager.getCurrentUser();
            return;
        }

        // Otherwise the login state follows whether a user id is stored, not whether the stored
        // model parses.
        login = SPAccountUtils.isUserIdSet();
        if (login) {
            mUserModel = SPAccountUtils.getUserModel();
            noticeUserChange();
            String userModelInfo = "mUserModel:" + mUserModel;
        }
    }

    public UserModel getHistoryUserByUserId(String userId) {
        return SPAccountUtils.getHistoryUser(userId);
    }

    /**
     * 获取完整Token
     */
    public String getToken() {
        if (login) {
            // An empty string is returned when logged out, or when there is no model or token.
            if (mUserModel != null && mUserModel.getToken() != null) {
                return mUserModel.getToken();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 用于是否需要刷新Token，从UserModel中获取相关信息，
     * <p>
     * 返回 true代表需要刷新
     */
    public boolean isNeedRefreshToken() {
        boolean isNeedRefreshToken = false;
        if (mUserModel != null) {
            final long tokenCriticalPeriod = mUserModel.getTokenCriticalPeriod();
            final long tokenExpireAt = mUserModel.getTokenExpireAt();
            // 当前时间
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            RsLog.logDefault("isNeedRefreshToken tokenCriticalPeriod = " + tokenCriticalPeriod + " tokenExpireAt = " + tokenExpireAt + " currentTime = " + currentTimeStamp);
            // Times are in seconds. With expireAt 10000 and criticalPeriod 600, a refresh is due
            // once now > 9400. With no model, or -1 in either field (never expires), the result is false.
            if (tokenExpireAt != -1L && tokenCriticalPeriod != -1
                    && currentTimeStamp > (tokenExpireAt - tokenCriticalPeriod)) {
                isNeedRefreshToken = true;
            }
        }
        return isNeedRefreshToken;
    }

    /**
     * 用于校验是否Token已过期，从UserModel中获取到的过期时间，和当前时间戳比较，
     * <p>
     * 返回 true代表过期
     */
    public boolean isTokenOutDate() {
        if (mUserModel != null) {
            final long tokenCriticalPeriod = mUserModel.getTokenCriticalPeriod();
            final long tokenExpireAt = mUserModel.getTokenExpireAt();
            // 当前时间
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            RsLog.logDefault("isTokenOutDate tokenCriticalPeriod = " + tokenCriticalPeriod + " tokenExpireAt = " + tokenExpireAt + " currentTime = " + currentTimeStamp);
            // Either field at -1 means no expiry. Otherwise the token counts as expired 15 seconds
            // early: with expireAt 10000 it is out of date once now exceeds 9985.
            if (tokenExpireAt == -1L) {
                return false;
            } else if (tokenCriticalPeriod == -1) {
                return false;
            } else {
                if (currentTimeStamp > (tokenExpireAt - 15)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 登录接口
     */
    public void Login(final UserModel targetUserModel) {
        // The model is set before noticeUserChange, so the event report carries the new user id.
        mUserModel = targetUserModel; //登录成功
        noticeUserChange();
        login = true;
        AccountVModel.INSTANCE.applyUserModel(targetUserModel);

        SPAccountUtils.saveUser(targetUserModel);

        FeedbackUtils.updateUserInfo();
        PushInit.INSTANCE.init(RsBase.application);
        // Sends the agreement update for this user; the response is ignored.
        DataRepository.INSTANCE.request(DataRepository.INSTANCE.getApi().updateAgreement(targetUserModel.user_id), rsData -> null);
    }

    private Unit onRefreshTokenData(DataRepository.RsData  rsData){
        RsLog.logDefault(rsData.toString());
        // The response data is cast to TokenRefreshModel; when it is null, nothing changes.
        TokenRefreshModel tokenRefreshModel =(TokenRefreshModel)rsData.getData();
        if (tokenRefreshModel != null) {
            refreshToken(tokenRefreshModel.getToken(), tokenRefreshModel.getExpireAt(), tokenRefreshModel.getCriticalPeriod());
        }
        return null;
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        if (mUserModel == null) {
            RsLog.logDefault("refreshToken userModel is null");
            return;
        }
        // Sends the current token; on response, onRefreshTokenData stores the new one through the
        // private refreshToken.
        DataRepository.INSTANCE.request(DataRepository.INSTANCE.getApi().refreshToken(mUserModel.token), this::onRefreshTokenData);
    }

    /**
     * 获取用户的推送标签并设置到推送
     */
    public void updateTag() {
        // Without a user id, no tags are requested.
        if (TextUtils.isEmpty(getUserId())) {
            return;
        }
        // A separate Retrofit client for the active gateway host sends the tag request; on success
        // the tags go to PushManager, and on error the throwable is passed to
        // Debug.printStackTraceIfDebug.
        ApiService apiService = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
                .create(ApiService.class);
        apiService.getTags(getUserId()).enqueue(new HslCallbackAdapter<List<String>>() {
            @Override
            public void onSuccess(List<String> tags) {
                PushManager.INSTANCE.setTags(RsBase.application, tags);
            }

            @Override
            public void onError(@NotNull String msg, @org.jetbrains.annotations.Nullable Throwable reason) {
                Debug.printStackTraceIfDebug(reason);
            }
        });
    }

    public void update(UserModel userModel){
        update(userModel,false);
    }

    /**
     * 更新用户信息，不会更新 Token
     */
    public void update(UserModel userModel, boolean updateToken) {
        // Unless updateToken is true, the current token, expiry and critical period are copied
        // into the incoming model, so replacing the model keeps the session.
        if (!updateToken && mUserModel != null && userModel != null) {
            userModel.token = mUserModel.token;
            userModel.setTokenExpireAt(mUserModel.getTokenExpireAt());
            userModel.setTokenCriticalPeriod(mUserModel.getTokenCriticalPeriod());
        }
        mUserModel = userModel; //更新用户信息
        noticeUserChange();

        AccountVModel.INSTANCE.applyUserModel(userModel);
        // A null model clears the stored user, but the login flag stays as it was.
        SPAccountUtils.saveUser(userModel);

        FeedbackUtils.updateUserInfo();

    }

    private void refreshToken(String token, long expireTime, long criticalPeriod) {
        // An empty token or a missing model leaves everything unchanged; otherwise the model is
        // changed in place and saved.
        if (token.isEmpty()) {
            RsLog.logDefault("refreshToken token is empty");
            return;
        }
        RsLog.logDefault("refreshToken expireAt " + expireTime + " criticalPeriod = " + criticalPeriod);
        if (mUserModel == null) {
            RsLog.logDefault("refreshToken mUserModel is null");
            return;
        }
        mUserModel.token = token;
        mUserModel.setTokenExpireAt(expireTime);
        mUserModel.setTokenCriticalPeriod(criticalPeriod);
        SPAccountUtils.saveUser(mUserModel);
    }

    /**
     * 判断是否登录
     */
    public boolean isLogin() {
        return login;
    }

    /**
     * 退出登录
     */
    public void logout() {
        RsLog.logDefault("------退出登录");
        PushInit.INSTANCE.setupPush(RsBase.application);
        // Must run before the model is cleared; a null model is skipped inside saveHistoryUser.
        SPAccountUtils.saveHistoryUser(mUserModel);
        mUserModel = null;
        login = false;
        selectIdentityManual = false;
        // Clears the stored user id, so a UserCenter built after destroy starts logged out unless
        // offline mode is on.
        SPAccountUtils.saveUser(null);
        // All WebView cookies are removed, so web pages lose the previous session.
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
        }
        FeedbackUtils.clearUserInfo();
        AccountVModel.INSTANCE.reset();
        RsLoginSdk.logOut();
        NetWorkAddressConfig.clearBusinessHostAndRegion();
    }

    /**
     * 读取用户身份
     *
     * @return 用户身份
     */
    public String getIdentity() {
        // Both identity getters return an empty string when logged out or when there is no model.
        if (login) {
            if (mUserModel != null) {
                return mUserModel.getIdentity();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getIdentityHz() {
        if (login) {
            if (mUserModel != null) {
                return mUserModel.getIdentityHanZi();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 返回用户Id
     *
     * @return 用户id
     */
    @NonNull
    public String getUserId() {
        // Returns an empty string when there is no model, even while login is true.
        if (mUserModel == null) return "";
        return mUserModel.user_id;
    }

    /**
     * 返回用户Model
     *
     * @return 用户Model
     */
    public @Nullable
    UserModel getUserModel() {
        return mUserModel;
    }

    private void noticeUserChange() {
        if (mUserModel != null) {
            // Reports the user id to the event uploader; nothing is sent when there is no model.
            RsEventUploader.getInstance().reportEvent(mUserModel.user_id);
        }
    }

    public String getUserInfo() {
        if (mUserModel == null) return "";
        // Builds a one-line text of phone, identity, a fixed app version, device model and SDK
        // level; returns an empty string when there is no model.
        return "登录账号:" + mUserModel.phone
                + " 用户身份:" + mUserModel.identityHanZi
                + " App版本:3.54.2"
                + " 手机型号:" + Build.MODEL
                + " 手机系统版本:" + Build.VERSION.SDK_INT;
    }

    public boolean isCommonUser() {
        // Without a model the user counts as common; otherwise a vr_template of "commerce", or a
        // fixed identity value returned by getIdentity, makes the result true.
        if (mUserModel == null) return true;
        return "commerce".equals(mUserModel.vr_template) || "TENCENTCLOUD".equals(UserCenter.getInstance().getIdentity());
    }

}
