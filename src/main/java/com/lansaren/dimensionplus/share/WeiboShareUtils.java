/*
 * Shares text or an image to Weibo through its SDK. Both share methods first call
 * initAndCheckInstalled, which builds a fresh IWBAPI into the shared static weiboApi, registers
 * the app and checks whether Weibo is installed. It also hooks the activity's intent to result
 * callbacks that log and toast. shareMessage then uses that instance, so it must not run before
 * initialisation. openWeiboApp works independently by launching the installed app's package.
 */
package com.lansaren.dimensionplus.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.utils.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @description :微博分享
 */
public class WeiboShareUtils {

    /**
     * Set by initAndCheckInstalled and replaced on each call; null until the first call.
     */
    public static IWBAPI weiboApi;

        /**
         * Puts the link after the body, separated by three spaces, so text Hi and link u give "Hi
         * u"; the link is also the action URL.
         */
        public static TextObject buildTextObject(Activity activity,String title ,String text,String linkUrl){
        TextObject textObject = new TextObject();
        textObject.text = text + "   " + linkUrl;
        textObject.title = title;
        textObject.actionUrl = linkUrl;
        return textObject;
    }

    /**
     * Registers with an app key, redirect URL and scope list, using empty init callbacks, then
     * returns whether Weibo is installed and toasts when it is not. doResultIntent reads the
     * activity's current intent, so results carried by that intent reach the callbacks below.
     */
    public static boolean initAndCheckInstalled(@NotNull Activity activity) {
        AuthInfo authInfo = new AuthInfo(activity.getApplicationContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboApi = WBAPIFactory.createWBAPI(activity.getApplicationContext());
        weiboApi.registerApp(activity.getApplicationContext(), authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onInitFailure(Exception e) {

            }
        });
        final boolean result = weiboApi.isWBAppInstalled();
        if (!result) {
            ToastUtil.showShortToast("未安装微博");
        }
        weiboApi.doResultIntent(activity.getIntent(), new WbShareCallback() {
            //微博分享回调
            @Override
            public void onError(UiError uiError) {
                RsLog.logDefault("微博分享失败："+uiError);
                ToastUtil.showShortToast("分享失败");
            }

            @Override
            public void onComplete() {
                RsLog.logDefault("微博分享成功");
                ToastUtil.showShortToast("分享成功");
            }

            @Override
            public void onCancel() {
                RsLog.logDefault("微博分享取消");
                ToastUtil.showShortToast("取消分享");
            }
        });

        return result;
    }

    /**
     * Launches Weibo through its package's launch intent; a missing intent and any exception from
     * starting it both show the same not-installed toast.
     */
    @Nullable
    public static void openWeiboApp(@NotNull Activity activity) {
        try {
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.sina.weibo");
            if (intent == null) {
                ToastUtil.showShortToast("未安装微博");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShortToast("未安装微博");
        }
    }


    /**
     * Share Image object in the multi message.
     */
    public static void shareImage(@NotNull Activity activity, Bitmap bitmap) {
        boolean isInstalled = initAndCheckInstalled(activity);
        // When installed, the bitmap goes out as an image object. Otherwise a web page object is
        // sent with a random identify, fixed texts and action URL, and the bitmap compressed to
        // JPEG at quality 85 as its thumbnail.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 没有安装微博 只能走H5
        if (isInstalled) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(bitmap);
            weiboMessage.imageObject = imageObject;
        } else {
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = UUID.randomUUID().toString();
            webpageObject.title = "标题";
            webpageObject.description = "描述";
            ByteArrayOutputStream outputStream = null;
            // A compression failure is only printed, which leaves thumbData unset while the share
            // still goes ahead.
            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                webpageObject.thumbData = outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            webpageObject.actionUrl = "https://weibo.com";
            webpageObject.defaultText = "分享网\u2eda";
        }
        weiboApi.shareMessage(activity, weiboMessage, false);

    }

    public static void shareText(@NotNull Activity activity, String url, String title, String content) {

        // The install result is ignored here, so the text object is shared either way once init
        // has set weiboApi.
        initAndCheckInstalled(activity);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject(activity, title, content, url);
        weiboApi.shareMessage(activity, weiboMessage, false);
    }

}
