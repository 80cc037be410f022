/*
 * Holds thumbnail bytes, a WeChat API handle, a send request and a media message, so that the
 * share can be deferred as a Kotlin Function0.
 */
package app.share.wechat;

import com.lansaren.dimensionplus.share.WxWebpageThumbTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import kotlin.jvm.functions.Function0;

public final class WxShareBytesTask implements Function0 {

    public final byte[] thumbData;
    public final IWXAPI api;
    public final SendMessageToWX.Req request;
    public final WXMediaMessage message;

    public WxShareBytesTask(byte[] thumbData, IWXAPI api, SendMessageToWX.Req request, WXMediaMessage message) {
        this.thumbData = thumbData;
        this.api = api;
        this.request = request;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        // Each invoke passes the same captured byte array and objects to
        // WxWebpageThumbTarget.sendWithThumb in this order, then returns null.
        WxWebpageThumbTarget.sendWithThumb(thumbData, api, request, message);
        return null;
    }
}
