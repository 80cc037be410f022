/*
 * Captures a thumbnail bitmap, a WeChat API handle, a send request and a media message, so the
 * share can run later as a Kotlin no-argument function.
 */
package app.share.wechat;

import android.graphics.Bitmap;

import com.lansaren.dimensionplus.share.WxWebpageThumbTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import kotlin.jvm.functions.Function0;

public final class WxShareBitmapTask implements Function0 {

    public final Bitmap thumbBitmap;
    public final IWXAPI api;
    public final SendMessageToWX.Req request;
    public final WXMediaMessage message;

    public WxShareBitmapTask(Bitmap thumbBitmap, IWXAPI api, SendMessageToWX.Req request, WXMediaMessage message) {
        this.thumbBitmap = thumbBitmap;
        this.api = api;
        this.request = request;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        // All four captured values are passed in this fixed order to the static
        // WxWebpageThumbTarget.compressAndSend, and each invoke repeats that call once with the
        // same instances.
        WxWebpageThumbTarget.compressAndSend(thumbBitmap, api, request, message);
        return null;
    }
}
