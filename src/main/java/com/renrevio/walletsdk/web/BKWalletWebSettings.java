/*
 * Configures, and later tears down, the wallet's WebView through static helpers.
 * buildWalletWebView hides the scroll bars, removes an injected JavaScript interface and applies
 * the wallet config's debug flag. buildWalletWebSettings enables JavaScript, DOM and database
 * storage and wide-viewport zooming, and sets a cache path under the app's files directory.
 * clearSettings detaches the clients, blanks the page, removes the view from its parent and
 * destroys it.
 */
package com.renrevio.walletsdk.web;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renrevio.walletsdk.common.config.BKJFWalletManager;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.widget.BKJFWalletWebView;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * <p>
 * 钱包WebView设置
 */

public class BKWalletWebSettings {


    /**
     * Appended to getFilesDir(), so the database and app-cache paths become <files dir>/webcache.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private static final String JSBRIDGE_HANDLER = "bkjfBridgeHandler";

    private static final String CONTENT_TYPE = "text/html";

    public static void buildWalletWebView(BKJFWalletWebView walletWebView) {
        AppMethodBeat.i(81046);
        if (walletWebView != null) {
            walletWebView.setHorizontalScrollBarEnabled(false);
            walletWebView.setVerticalScrollBarEnabled(false);
            //移除系统注入的JS接口

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Gated at Honeycomb because removeJavascriptInterface exists only from that API
                // level.
                walletWebView.removeJavascriptInterface("searchBoxJavaBredge_");
            }
            // setWebContentsDebuggingEnabled is static and available only from KitKat, so it
            // switches remote debugging for every WebView in the process, not just this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Skipped entirely when the manager or its config is missing, which leaves the
                // process-wide debugging setting unchanged.
                if (BKJFWalletManager.getInstance() != null && BKJFWalletManager.getInstance().getWalletConfig() != null) {

                    walletWebView.getWebView();
                    WebView.setWebContentsDebuggingEnabled(BKJFWalletManager.getInstance().getWalletConfig().isWebViewDebug());
                }
            }
        }
        AppMethodBeat.o(81046);

    }

    public static void buildWalletWebSettings(Context context, WebSettings walletWebSettings) {
        AppMethodBeat.i(81085);
        if (walletWebSettings != null && context != null) {
            //设置编码格式
            walletWebSettings.setDefaultTextEncodingName("UTF-8");
            //支持js
            walletWebSettings.setJavaScriptEnabled(true);
            //其他细节操作
            walletWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染的优先级
            walletWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); //设置默认缩放
            walletWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持js打开新窗口
            walletWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //WebView布局方式：单列
            walletWebSettings.setUseWideViewPort(true);
            walletWebSettings.setDomStorageEnabled(true);
            walletWebSettings.setLoadWithOverviewMode(true);
            //设置启用或禁用内置缩放机制的值
            walletWebSettings.setBuiltInZoomControls(true);
            // File URLs may not read other file URLs or content from any origin, even though
            // JavaScript is enabled above.
            walletWebSettings.setAllowFileAccessFromFileURLs(false);
            walletWebSettings.setAllowUniversalAccessFromFileURLs(false);
            walletWebSettings.setSavePassword(false);
            //设置是否支持缩放
            walletWebSettings.setSupportZoom(true);
            //不使用缓存
            walletWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //setDisplayZoomControls是否显示其内置缩放机制的用户界面控件
            walletWebSettings.setDisplayZoomControls(false);

            // A fixed 100 percent text zoom keeps page text from following the system font-size
            // setting.
            walletWebSettings.setTextZoom(100);//字体大小

            // 默认缓存模式
            walletWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 启用数据库存储
            walletWebSettings.setDatabaseEnabled(true);
            // 应用保存缓存的路径
            String cacheDirPath = context.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
            BKJFWalletLog.e("cacheDirPath=" + cacheDirPath);
            walletWebSettings.setDatabasePath(cacheDirPath);
            walletWebSettings.setAppCachePath(cacheDirPath);
            // 应用可以有一个本地缓存
            walletWebSettings.setAppCacheEnabled(true);
        }
        AppMethodBeat.o(81085);

    }

    public static void clearSettings(BKJFWalletWebView walletWebView) {
        AppMethodBeat.i(81097);
        if (walletWebView != null) {

            // Clearing the clients first stops page callbacks into native code while the view is
            // emptied and destroyed.
            walletWebView.setWebViewClient(null);
            walletWebView.setWebChromeClient(null);
            // Loading empty HTML replaces the current page before history is cleared and the view
            // is destroyed.
            walletWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

            walletWebView.clearHistory();
            ((ViewGroup) walletWebView.getParent()).removeView(walletWebView);
            walletWebView.removeAllViews();
            // Destroyed only after removal from the parent, so the view is no longer attached to a
            // window when its internals are released.
            walletWebView.destroy();
        }
        AppMethodBeat.o(81097);
    }
}
