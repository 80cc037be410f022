/*
 * Glide target that, once a web page thumbnail has loaded, compresses it and sends the prepared
 * WeChat request. onResourceReady runs compressAndSend under runLoggedSafely. compressAndSend
 * compresses with a limit argument of 32768 and posts sendWithThumb, which attaches the bytes when
 * present and sends either way. The API, request and message stay as given at construction.
 */
package com.lansaren.dimensionplus.share;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lansaren.android.ExtensionKt;
import com.lansaren.android.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import kotlin.Unit;

public class WxWebpageThumbTarget extends SimpleTarget<Bitmap> {

    public final IWXAPI api;
    public final SendMessageToWX.Req req;
    public final WXMediaMessage message;

    public WxWebpageThumbTarget(IWXAPI api, SendMessageToWX.Req req, WXMediaMessage message) {

        this.api = api;
        this.req = req;
        this.message = message;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        ExtensionKt.runLoggedSafely(() -> compressAndSend(resource, api, req, message));
    }

    public static Unit sendWithThumb(byte[] bytes, IWXAPI api, SendMessageToWX.Req req, WXMediaMessage message) {
        // Null bytes mean compression produced nothing, so the request goes out without a
        // thumbnail.
        if (bytes == null) {
            api.sendReq(req);
            return null;
        }
        message.thumbData = bytes;
        api.sendReq(req);
        return null;
    }

    public static Unit compressAndSend(Bitmap resource, IWXAPI api, SendMessageToWX.Req req, WXMediaMessage message) {
        // compress off the main thread, then send the request back on it
        final byte[] bytes = BitmapUtils.compressBitmapToBytes(resource, 32768);
        ExtensionKt.postWrapped(() -> sendWithThumb(bytes, api, req, message));
        return null;
    }
}
