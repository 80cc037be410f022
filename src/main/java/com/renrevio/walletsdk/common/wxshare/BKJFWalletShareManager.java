/*
 * Singleton front door for WeChat sharing. regiester sets up the shared WeChat API object. Every
 * share or launch method first asks BKJFWalletShareUtils.checkWxApp whether WeChat is installed
 * and new enough, then passes the request to BKJFWalletShareUtils. When the check fails, nothing
 * happens beyond the toast the check itself shows, and callers get no return value or error to
 * react to.
 */
package com.renrevio.walletsdk.common.wxshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class BKJFWalletShareManager {

    private static BKJFWalletShareManager sInstance;

    private BKJFWalletShareManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids the class lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static BKJFWalletShareManager getInstance() {
        AppMethodBeat.i(59802);
        if (sInstance == null) {
            synchronized (BKJFWalletShareManager.class) {
                if (sInstance == null) {
                    sInstance = new BKJFWalletShareManager();
                }
            }
        }
        BKJFWalletShareManager bKJFWalletShareManager = sInstance;
        AppMethodBeat.o(59802);
        return bKJFWalletShareManager;
    }

    public void regiester(Context context) {
        AppMethodBeat.i(59805);
        BKJFWalletShareUtils.regiesterWx(context);
        AppMethodBeat.o(59805);
    }

    /**
     * 分享网页到微信
     *
     * @param url    网络地址
     * @param title  标题
     * @param desc   描述
     * @param bitmap 缩略图
     */
    public void share2WX(Activity context, String url, String title, String desc, Bitmap bitmap) {
        AppMethodBeat.i(59813);
        // checkWxApp(Context) creates the shared IWXAPI if regiester was never called and returns
        // false for a null one, so when it returns true, the shared instance used by the static
        // call below is non-null.
        if (BKJFWalletShareUtils.checkWxApp(context)) {
            BKJFWalletShareUtils.shareToWXWithWeb(url, title, desc, bitmap);
        }
        AppMethodBeat.o(59813);
    }

    /**
     * 分享文本到微信
     *
     * @param context
     * @param text
     */
    public void share2WxWithText(Context context, String text) {
        AppMethodBeat.i(59818);
        if (BKJFWalletShareUtils.checkWxApp(context)) {
            BKJFWalletShareUtils.getInstance().shareToWxWithText(text);
        }
        AppMethodBeat.o(59818);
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
    public void share2WXWithMiniProgram(Activity context, String url, String title, String desc, Bitmap bitmap, String id, String passpath) {
        AppMethodBeat.i(59825);
        if (BKJFWalletShareUtils.checkWxApp(context)) {
            BKJFWalletShareUtils.getInstance().share2WXWithMiniProgram(url, title, desc, bitmap, id, passpath);
        }
        AppMethodBeat.o(59825);
    }

    /**
     * 分享图片到Wx
     *
     * @param context
     * @param bitmap
     * @param url
     */
    public void share2WxWithBitmap(Context context, Bitmap bitmap, String url) {
        AppMethodBeat.i(59831);
        if (BKJFWalletShareUtils.checkWxApp(context)) {
            BKJFWalletShareUtils.getInstance().shareToWxWithBitmap(bitmap, url);
        }
        AppMethodBeat.o(59831);
    }


    /**
     * 打开小程序
     * 微信小程序
     *
     * @param context
     * @param username
     * @param passpath
     * @param miniprogramType
     */
    public void launchWxMiniProgram(Context context, String username, String passpath, String miniprogramType) {
        AppMethodBeat.i(59840);
        // The three-argument launch path sends through the shared IWXAPI that checkWxApp has just
        // ensured exists.
        if (BKJFWalletShareUtils.checkWxApp(context)) {
            BKJFWalletShareUtils.getInstance().launchWxMiniProgram(username, passpath, miniprogramType);
        }
        AppMethodBeat.o(59840);
    }

    public void launchWxMiniProgram(Context context, IWXAPI iwxapi, String username, String passpath, String miniprogramType) {
        AppMethodBeat.i(59853);
        // This overload checks and sends through the caller-supplied IWXAPI instead of the shared
        // one, so a null iwxapi makes the check return false and nothing is sent.
        if (BKJFWalletShareUtils.checkWxApp(context, iwxapi)) {
            BKJFWalletShareUtils.getInstance().launchWxMiniProgram(iwxapi, username, passpath, miniprogramType);
        }
        AppMethodBeat.o(59853);
    }

}
