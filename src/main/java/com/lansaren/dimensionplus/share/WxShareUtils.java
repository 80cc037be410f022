/*
 * Sends content to WeChat through its open SDK: opening the app, or sharing an image, a mini
 * program card or a web page. Every method builds a new IWXAPI from getAppId and stops with a
 * toast when WeChat is not installed. Images and web pages without a thumbnail URL are sent at
 * once. The mini program card, and a web page with a thumbnail URL, are sent only after Glide
 * loads the picture; the web page case goes through WxWebpageThumbTarget. No state is kept between
 * calls.
 */
package com.lansaren.dimensionplus.share;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lansaren.android.utils.ToastUtil;
import com.lansaren.dimensionplus.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

public class WxShareUtils {
    public static String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static void openWeChat(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId());
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_wechat_not_install));
            return;
        }
        // openWXApp returning false means WeChat could not be opened, which gets its own toast.
        if (!api.openWXApp()) {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_open_wx_failed));
        }
    }

    /**
     * Sends the full bitmap as the image and a copy scaled to width by height as the thumbnail;
     * scene is passed through unchanged.
     */
    public static void shareImage(@NonNull Context context, Bitmap bitmap, int scene, int width, int height) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId());
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_wechat_not_install));
            return;
        }
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The source bitmap is recycled right after scaling, so callers must not use it
        // afterwards.
        bitmap.recycle();
        ByteArrayOutputStream thumbnailBitmapStream = new ByteArrayOutputStream();
        // Quality 10 keeps the thumbnail bytes small.
        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 10, thumbnailBitmapStream);
        wxMediaMessage.thumbData = thumbnailBitmapStream.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // img_ followed by the current millisecond time gives each image request its own
        // transaction id.
        req.transaction = "img_" + System.currentTimeMillis();
        req.message = wxMediaMessage;
        req.scene = scene;
        api.sendReq(req);
    }

    public static void shareMiniProgram(@NonNull Context context,
                                        String name, String path,
                                        String title, String desc, String bitmapUrl,
                                        int type, String webpageUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId());
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_wechat_not_install));
            return;
        }
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webpageUrl;
        miniProgramObject.miniprogramType = type;
        miniProgramObject.userName = name;
        miniProgramObject.path = path;
        final WXMediaMessage message = new WXMediaMessage(miniProgramObject);
        message.title = title;
        message.description = desc;
        // The request is sent only from onResourceReady, always to the chat-session scene, with
        // the loaded picture as its thumbnail.
        Glide.with(context)
                .asBitmap()
                .load(bitmapUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        message.setThumbImage(resource);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = message;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    }
                });
    }

    public static void shareWebpage(@NotNull Context context, String webpageUrl, String title, String description, String thumbUrl, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId());
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_wechat_not_install));
            return;
        }
        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = webpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpageObj);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every web page request carries the same fixed transaction id.
        req.transaction = "webpage";
        req.message = message;
        req.scene = scene;
        // An empty thumbUrl sends at once without a thumbnail, and thumbUrl must be non-null for
        // this check.
        if (thumbUrl.isEmpty()) {
            api.sendReq(req);
        }else {
            Glide.with(context)
                    .asBitmap()
                    .load(thumbUrl)
                    .into(new WxWebpageThumbTarget(api, req, message));
        }
    }

}
