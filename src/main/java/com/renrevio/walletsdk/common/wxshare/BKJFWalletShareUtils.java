/*
 * Wraps the WeChat OpenSDK for the wallet. A single static IWXAPI, created lazily from
 * BKJF_SOCIAL_WEIXINKEY, is shared by every method. checkWxApp allows use only when WeChat is
 * installed and reports a high enough API level. Each share method builds a media object, wraps it
 * in a WXMediaMessage and sends a SendMessageToWX request to the chat scene. Thumbnails come from
 * two getBitmapBytes helpers: one lowers JPEG quality to meet a size cap, the other draws a fixed
 * 100x100 crop.
 */
package com.renrevio.walletsdk.common.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrevio.walletsdk.R;
import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.utils.BKWalletStringUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BKJFWalletShareUtils {
    private static BKJFWalletShareUtils instance = null;// 单例模式
    /**
     * It is static, so the singleton and the static methods share it. It stays null until
     * regiesterWx or checkWxApp(Context) creates it, and the send methods rely on one of those
     * having run first.
     */
    private static IWXAPI mWxapi;
    /**
     * Lowest getWXAppSupportAPI value that checkWxApp accepts; an equal value passes because the
     * comparison is >=.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;


    private BKJFWalletShareUtils() {

    }

    /**
     * Same double-checked locking as the manager; the instance holds no state of its own, since
     * the API object is static.
     */
    public static BKJFWalletShareUtils getInstance() {
        AppMethodBeat.i(83952);
        if (instance == null) {
            synchronized (BKJFWalletShareUtils.class) {
                if (instance == null) {
                    instance = new BKJFWalletShareUtils();
                }
            }
        }
        BKJFWalletShareUtils bKJFWalletShareUtils = instance;
        AppMethodBeat.o(83952);
        return bKJFWalletShareUtils;
    }

    public static void regiesterWx(Context context) {
        AppMethodBeat.i(83960);
        // The API object is created only once, but registerApp below runs on every call.
        if (mWxapi == null) {
            mWxapi = WXAPIFactory.createWXAPI(context, BKJFWalletShareConstants.BKJF_SOCIAL_WEIXINKEY,
                    false);
        }
        mWxapi.registerApp(BKJFWalletShareConstants.BKJF_SOCIAL_WEIXINKEY);
        AppMethodBeat.o(83960);
    }

    public static boolean checkWxApp(Context context) {
        AppMethodBeat.i(83968);
        // Creating the API object here lets a check made before regiesterWx still have an object
        // to query, though this path never calls registerApp.
        if (mWxapi == null) {
            mWxapi = WXAPIFactory.createWXAPI(context, BKJFWalletShareConstants.BKJF_SOCIAL_WEIXINKEY,
                    false);
        }
        boolean checkWxApp = checkWxApp(context, mWxapi);
        AppMethodBeat.o(83968);
        return checkWxApp;
    }

    public static boolean checkWxApp(Context context, IWXAPI wxapi) {
        AppMethodBeat.i(83984);
        // The checks run in order: null, installed, then version. The first failure returns false,
        // and the last two also show a short toast built from string resources.
        if (wxapi == null) {
            AppMethodBeat.o(83984);
            return false;
        }
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, context.getResources().getString(R.string.bkjf_wallet_common_share_weixin_download_install), Toast.LENGTH_SHORT).show();
            AppMethodBeat.o(83984);
            return false;
        }

        boolean isPaySupported = wxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
        if (!isPaySupported) {
            Toast.makeText(context, context.getResources().getString(R.string.bkjf_wallet_common_share_weixin_low_version), Toast.LENGTH_SHORT).show();
            AppMethodBeat.o(83984);
            return false;
        }
        AppMethodBeat.o(83984);
        return true;
    }

    /**
     * 分享网页到微信
     *
     * @param url    网络地址
     * @param title  标题
     * @param desc   描述
     * @param bitmap 缩略图
     */
    public static void shareToWXWithWeb(String url, String title, String desc, Bitmap bitmap) {
        // The title goes through BKWalletStringUtils.spilt with 28 and the description with 40. A
        // thumbnail is added only for a non-null bitmap, using the 100x100 crop without recycling
        // the caller's bitmap. Any exception is printed and swallowed.
        AppMethodBeat.i(84016);
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = BKWalletStringUtils.spilt(title, 28);
            msg.description = BKWalletStringUtils.spilt(desc, 40);
            if (bitmap != null) {
                msg.thumbData = getBitmapBytes(bitmap, false);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction string that identifies
            // this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            mWxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(84016);
    }

    /**
     * 分享网页到微信小程序
     *
     * @param url
     * @param title
     * @param desc
     * @param bitmap
     * @param id       小程序名字
     * @param passpath 传递进小程序页面的路径 pages/index/index
     */
    public void share2WXWithMiniProgram(String url, String title, String desc, Bitmap bitmap, String id, String passpath) {
        AppMethodBeat.i(84135);
        try {
            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
            wxMiniProgramObject.webpageUrl = url;// 兼容低版本的网页链接
            // The mini-program type is fixed at 0 here, whereas launchWxMiniProgram takes it as a
            // parameter.
            wxMiniProgramObject.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
            wxMiniProgramObject.userName = id;     // 小程序名字
            wxMiniProgramObject.path = passpath;            //小程序的页面
            WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
            msg.title = title;                    // 小程序消息title
            msg.description = desc;               // 小程序消息desc
            // This path uses the quality-reducing helper with a 120 KB cap, so the cover keeps the
            // full image dimensions unless quality alone cannot meet the cap, rather than being the
            // 100x100 crop.
            msg.thumbData = getBitmapBytes(bitmap, 120);                      // 小程序消息封面图片，小于128k
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
            mWxapi.sendReq(req);
        } catch (Exception e) {
            BKJFWalletLog.e(e.getMessage());
        }
        AppMethodBeat.o(84135);
    }

    public void shareToWxWithBitmap(Bitmap bitmap, String url) {
        AppMethodBeat.i(84161);
        try {
            // The image object receives the bitmap itself, while the thumbnail, added only for a
            // non-null bitmap, is the separate 100x100 crop.
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = imageObject;
            if (bitmap != null) {
                mediaMessage.thumbData = getBitmapBytes(bitmap, false);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = mediaMessage;
            mWxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(84161);
    }

    public void shareToWxWithText(String text) {
        AppMethodBeat.i(84109);
        try {
            WXTextObject wxTextObject = new WXTextObject();
            // Both the text object and the message description get the text through
            // BKWalletStringUtils.getString.
            wxTextObject.text = BKWalletStringUtils.getString(text);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxTextObject;
            msg.description = BKWalletStringUtils.getString(text);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            mWxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(84109);
    }


    /**
     * 调用微信小程序
     * 打开微信小程序
     *
     * @param wxaAppId
     * @param path
     * @param miniprogramType
     */

    public static void launchWxMiniProgram(IWXAPI mWxapi, String wxaAppId, final String path, String miniprogramType) {
        AppMethodBeat.i(84087);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wxaAppId;
        req.path = path;
        // The type defaults to 0. An empty value keeps 0, and a non-numeric one prints the parse
        // error and keeps 0, so "2" gives 2 while "abc" gives 0.
        int mTypeEnvValue = 0;
        if (!TextUtils.isEmpty(miniprogramType)) {
            try {
                mTypeEnvValue = Integer.parseInt(miniprogramType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        //正式版:0，测试版:1，体验版:2
        req.miniprogramType = mTypeEnvValue;
        // extData carries a one-entry JSON map with the key from and a fixed value, serialized by
        // BKJFWalletConvert.toJson.
        Map<String, String> map = new HashMap<>();
        map.put("from", "com.renrevio.wallet.wxpay");
        req.extData = BKJFWalletConvert.toJson(map);
        // Unlike the share methods, no try block surrounds this send, so a null API object or a
        // failure in sendReq reaches the caller.
        mWxapi.sendReq(req);
        AppMethodBeat.o(84087);
    }

    public static void launchWxMiniProgram(String wxaAppId, final String path, String miniprogramType) {
        AppMethodBeat.i(84071);
        // Uses the shared static API object, which the manager makes sure exists by calling
        // checkWxApp first.
        launchWxMiniProgram(mWxapi, wxaAppId, path, miniprogramType);
        AppMethodBeat.o(84071);
    }

    /**
     * 微信分享缩略图压缩
     *
     * @param image
     * @return
     */
    public static byte[] getBitmapBytes(Bitmap image, int csize) {
        // Quality starts at 100 and drops by 10 per pass until the JPEG fits in csize KB or
        // quality reaches 0. With csize 120 the cap is 122880 bytes. If quality 10 is still larger,
        // the image is halved in size and the quality passes start again.
        AppMethodBeat.i(84069);
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        Bitmap src = image;
        do {
            // Resetting discards the previous attempt, so the array holds only the latest
            // encoding.
            baos.reset(); // 重置
            src.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩到原来的%options
            result = baos.toByteArray();
            options -= 10;
            if (result.length > csize * 1024 && options <= 0 && src.getWidth() > 1 && src.getHeight() > 1) {
                Bitmap next = Bitmap.createScaledBitmap(src, src.getWidth() / 2, src.getHeight() / 2, true);
                if (src != image) {
                    src.recycle();
                }
                src = next;
                options = 100;
            }
        } while (result.length > csize * 1024 && options > 0);
        if (src != image) {
            src.recycle();
        }
        AppMethodBeat.o(84069);
        return result;
    }

    /**
     * 从Bitmap获取一个缩略图
     *
     * @param image
     * @param recycle
     * @return
     */
    public static byte[] getBitmapBytes(Bitmap image, boolean recycle) {
        // A null image yields an empty array instead of a thumbnail.
        AppMethodBeat.i(84049);
        if (image == null) {
            byte[] bytes = new byte[0];
            AppMethodBeat.o(84049);
            return bytes;
        }
        Bitmap result = null;
        int thumsize = 100;
        int max;
        int min;
        max = thumsize;
        min = thumsize;
        result = Bitmap.createBitmap(max, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int width = 0;
        int height = 0;
        // The source rectangle is the top-left square whose side is the shorter dimension. For
        // example, a 300x200 image gives a 200x200 square at 0,0, which drawBitmap scales into the
        // 100x100 result.
        if (image.getHeight() > image.getWidth()) {
            width = image.getWidth();
            height = image.getWidth();
        } else {
            width = image.getHeight();
            height = image.getHeight();
        }
        Rect rectF = new Rect(0, 0, width, height);
        Rect fullRect = new Rect(0, 0, max, min);
        canvas.drawBitmap(image, rectF, fullRect, null);
        // The source bitmap is recycled only when asked, so callers can keep using the bitmap they
        // passed in; both callers here pass false.
        if (recycle)
            image.recycle();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // The scratch 100x100 bitmap is recycled once encoded, since only its JPEG bytes are
        // returned.
        result.recycle();
        byte[] res = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
        }
        AppMethodBeat.o(84049);
        return res;
    }
}
