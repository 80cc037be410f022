/*
 * Hosts one WebView inside a FrameLayout, configures it, and exposes a JavaScript object through
 * which page scripts send action URLs back to native code. Bridge calls reach NativeBridge, which
 * either passes URLs to actionWithUrl or routes them to handlers registered in VrConfig, chosen by
 * URL host. actionWithUrl stores window-state, room, close-page and back-button settings in
 * fields, or triggers vibration. Lifecycle methods forward to VrConfig's static hooks unless the
 * view is in small mode. The host hears about URL, page, progress and file-chooser events through
 * a VrViewCallback, which may be set before or after events arrive. Close commands collected while
 * the page is live are replayed in onDestroy before the WebView is torn down.
 */
package com.cydetec.common.vr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.torneza.ljpermission.PermissionUtils;
import com.cydetec.common.vr.base.R;
import com.cydetec.common.vr.base.VrConfig;
import com.cydetec.common.vr.bean.ClosePageConfig;
import com.cydetec.common.vr.bean.ConfigParser;
import com.cydetec.common.vr.bean.DigConfig;
import com.cydetec.common.vr.browser.BaseShareEntity;
import com.cydetec.common.vr.browser.BridgeInterface;
import com.cydetec.common.vr.browser.BridgeResponse;
import com.cydetec.common.vr.browser.BrowserBridge;
import com.cydetec.common.vr.browser.JsBridge;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.permission.PermissionHandler;
import com.cydetec.common.vr.util.DeviceInfo;
import com.cydetec.common.vr.util.NetworkUtils;
import com.cydetec.common.vr.util.ScreenInfo;
import com.cydetec.common.vr.util.ShareUtils;
import com.cydetec.common.vr.util.StaticDataBuilder;
import com.cydetec.common.vr.view.dialog.VrDialogBuilder;
import com.cydetec.common.vr.webview.PageData;
import com.cydetec.common.vr.webview.VrWebChromeClient;
import com.cydetec.common.vr.webview.VrWebViewClient;
import com.cydetec.router2.RouterHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView wrapper
 */
public final class VrView extends FrameLayout implements PermissionHandler.PermissionHost {

    private WebView webView;
    private VrViewCallback callback;
    /**
     * Holds the most recent changeWebWindowState URL seen by actionWithUrl, so setCallBack can
     * replay it to a callback that is set late.
     */
    private String lastActionUrl;
    private JsBridge jsBridge;
    /**
     * Optional override set through setContext. While it is null, getInnerContext falls back to
     * the view's own context.
     */
    private Context context;
    /**
     * When true, every lifecycle forwarder below returns early and VrConfig is not notified.
     */
    private boolean inSmallMode;

    /**
     * Filled from a LJVRBackButtonClickConfig URL. onKeyDown intercepts Back only when text and
     * both button texts are non-empty.
     */
    private ClosePageConfig closePageConfig;
    /**
     * Holds the dig payloads sent from the exit dialog. Also filled from
     * LJVRBackButtonClickConfig, but only after a non-empty closePageConfigText.
     */
    private DigConfig digConfig;
    //back pressed

    private VrWebChromeClient chromeClient;
    /**
     * The resolved URL from the last loadContent call. It can be null when resolution fails, and
     * it is not updated by load or by in-page navigation.
     */
    private String mUrl;
    /**
     * The last LJIMCreateRoom or LJIMJoinRoom URL. It is kept after replay, so each
     * runPendingRoomAction call replays it again.
     */
    private String roomActionUrl;
    /**
     * Created lazily. Being a set, it stores a repeated command only once and gives no defined
     * replay order in onDestroy.
     */
    private Set<String> closePageCommands;


    public VrView(Context context) {
        super(context);
        init();
    }

    public VrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. The context field is still null here, so the WebView is always
     * built on the view's own context, whatever setContext later supplies.
     */
    private void init() {
        webView = new WebView(getInnerContext());
        addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setUpWebView();
    }

    public void setCallBack(VrViewCallback callback) {
        VrLog.d("setCallBack callback = %s", callback);
        this.callback = callback;
        // Replays the stored window-state URL at once, so a callback attached after the page sent
        // it still receives it.
        if (!TextUtils.isEmpty(lastActionUrl) && this.callback != null) {
            this.callback.onUrlChanged(lastActionUrl, VrConfig.getPageData());
        }
    }

    public void setInSmallMode(boolean inSmallMode) {
        this.inSmallMode = inSmallMode;
        // Only in debug builds. The handler is installed on the calling thread only, usually the
        // UI thread.
        if (this.inSmallMode && VrConfig.isDebug()) {
            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, final Throwable e) {
                    new Thread() {
                        @Override
                        public void run() {
                            // A Toast needs a thread with a Looper. The crashed thread can't be
                            // used, so a fresh thread prepares its own Looper to show the stack
                            // trace.
                            Looper.prepare();
                            Toast.makeText(getInnerContext(), Log.getStackTraceString(e), Toast.LENGTH_LONG)
                                    .show();
                            Looper.loop();
                        }
                    }.start();
                    try {
                        // Waits about four seconds so the toast can be seen before the process is
                        // killed.
                        Thread.sleep(4000);
                    } catch (InterruptedException ex) {
                        Log.e("info", "Error : ", ex);
                    }

                    Process.killProcess(Process.myPid());
                    System.exit(10);
                }
            });
        }
    }

    public boolean isInSmallMode() {
        return inSmallMode;
    }

    /**
     * Settings are applied before the user agent is set and PageData.initWebView runs, so page
     * data can override them. The JavaScript interface is registered last, once the bridge exists.
     */
    private void setUpWebView() {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new VrWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Makes the WebView visible again on each new load, because onPageFinished hides
                // it when the previous load failed.
                webView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the base client reports the load as unsuccessful, the WebView is hidden;
                // the callback still gets the success flag either way.
                if (!this.isLoadSuccess())
                    webView.setVisibility(View.GONE);
                if (callback != null)
                    callback.onPageFinished(url, this.isLoadSuccess());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the page body with a single space, so whatever content the failed load
                // left is not shown.
                clearPageContent();
            }
        });

        webView.setWebChromeClient(createChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        //1. 禁止获取文件，防止本地文件泄露
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            //5.0及以上版本允许cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //3.0以上，4.2以下，防止远程的java方法注入
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable t) {
                VrLog.e(t, "setUpWebView ");
            }
        }
        if (VrConfig.isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Lets desktop developer tools inspect page content, and only in debug builds.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (VrConfig.getPageData() != null) {
            // Appends device data to the base agent. For example, a 1080 by 2340 screen adds
            // "(<device info>,1080*2340)" between the "lansaren" and "vrrtc-1" tokens. The agent
            // is also stored in VrConfig for other readers. Without page data, the default agent
            // is kept and initWebView is skipped.
            String ua = VrConfig.getPageData().getUserAgent(webSettings) + " supportCache lansaren" +
                    getExtendDeviceInfor() + " vrrtc-1";
            VrConfig.setUserAgent(ua);
            webSettings.setUserAgentString(ua);
            VrConfig.getPageData().initWebView(webView);
        }

        BrowserBridge browserBridge = createBridge();
        if (browserBridge == null) {
            return;
        }
        jsBridge = new JsBridge(browserBridge);

        // Page scripts reach the bridge under the global name HybridBridgeLJ.
        webView.addJavascriptInterface(jsBridge, "HybridBridgeLJ");
    }

    private void clearPageContent() {
        // Runs as a javascript: URL inside the current page, so it changes only the DOM and adds
        // no navigation entry.
        webView.loadUrl("javascript:document.body.innerHTML=\"" + " " + "\"");
    }

    public String resolveUrl(String url, String htmlString) {
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(htmlString)) {
                return null;
            } else {
                if (htmlString.startsWith("http"))
                    return appendImVersion(htmlString);

                String html_url = Uri.parse(htmlString)
                        .getQueryParameter("htmlurlstring");
                if (!TextUtils.isEmpty(html_url)) {
                    return appendImVersion(html_url);
                } else {
                    return null;
                }
            }
        } else {
            if (url.startsWith("http")) {
                return appendImVersion(url);
            }
            //非http链接时，页面地址放在htmlurlstring参数中
            String html_url = Uri.parse(url).getQueryParameter("htmlurlstring");
            return !TextUtils.isEmpty(html_url) ? appendImVersion(html_url) : null;
        }
    }

    private String appendImVersion(String url) {
        Uri uri = Uri.parse(url);
        // appendQueryParameter keeps any existing query and adds the flag after it, even if the
        // URL already carries isnewimsdk.
        Uri.Builder builder = uri.buildUpon().appendQueryParameter("isnewimsdk", getImVersion());
        return builder.build().toString();
    }

    private String getImVersion() {
        String result = "0";
        Uri imIsRoute = Uri.parse(VrConfig.scheme() + "://" + "LJIMTrtcGetVersion");
        try {
            Object obj = RouterHelper.create(imIsRoute).call();
            result = obj != null ? obj.toString() : "0";
        } catch (NoClassDefFoundError e) {
            result = "0";
        } catch (NullPointerException ne) {
            result = "0";
        }
        return result;
    }

    private WebChromeClient createChromeClient() {
        // The loading view is inflated with no parent and handed to the chrome client to manage.
        View loadingView = LayoutInflater.from(getInnerContext()).inflate(R.layout.cl_progresslayout_loading, null);
        chromeClient = new VrWebChromeClient(loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes only to the callback; without one, progress updates are dropped.
                if (callback != null)
                    callback.onProgressChanged(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                if (callback != null) {
                    return callback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Returning false tells the WebView this method did not take the chooser request.
                return false;
            }
        };

        chromeClient.setVisibilityListener(new VrWebChromeClient.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (callback != null) {
                    callback.onVisibilityChanged(visible);
                }
            }
        });
        return chromeClient;
    }

    private BrowserBridge createBridge() {
        // The bridge keeps the PageData current at setup time, so later changes to VrConfig's page
        // data are not seen by it.
        return new NativeBridge(VrConfig.getPageData());
    }

    private String getExtendDeviceInfor() {
        // Builds "(info,width*height)", which is spliced into the user agent.
        StringBuffer ids = new StringBuffer();
        ids.append("(");
        ids.append(DeviceInfo.getDeviceInfo(getActivity()));
        ids.append(",");
        ids.append(ScreenInfo.getScreenWidth(getActivity()));
        ids.append("*");
        ids.append(ScreenInfo.getScreenHeight(getActivity()));
        ids.append(")");
        return ids.toString();
    }

    @Override
    public void requestPermissions(final String[] permissions, final int requestCode) {
        Activity activity = null;
        Context context = getInnerContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // Nothing happens, and no result is reported, unless the host context is a live Activity
        // and at least one permission is requested.
        if (activity != null && !activity.isFinishing() && permissions != null && permissions.length != 0) {
            PermissionUtils.with(activity).permissions(permissions).callback(new PermissionUtils.PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> granted, List<String> deniedFroever) {
                    boolean isDenyForever = false;
                    // Only the first permanently denied permission decides isDenyForever.
                    boolean deniedState = deniedFroever != null && deniedFroever.size() > 0;
                    if (deniedState) {
                        isDenyForever = PermissionUtils.isDeniedForever(getActivity(), deniedFroever.get(0));
                    }
                    notifyPermissionResult(requestCode, permissions, granted, isDenyForever);
                }
            }).begin();
        }
    }

    @Override
    public void showPermissionDialog(String title, String msg, final PermissionHandler.PermissionDialogCallback permissionCallback) {
        // Skipped when the view is detached or has no Activity, so the callback is never invoked
        // in that case.
        if (getActivity() == null || !isAttachedToWindow()) {
            return;
        }

        VrDialogBuilder permissionDialogBuilder = new VrDialogBuilder(getActivity());

        boolean needTitle = !TextUtils.isEmpty(title);
        boolean needMsg = !TextUtils.isEmpty(msg);
        permissionDialogBuilder.setTitle(title).setTitleVisible(needTitle).setMessage(msg).setMessageVisible(needMsg)
                .setNegativeButton(getContext().getString(R.string.cl_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (permissionCallback != null) {
                            // Result 1 means the user cancelled; 0, sent below, means the settings
                            // screen was opened with request code 100.
                            permissionCallback.onResult(1);
                        }
                    }
                })
                .setPositiveButton(getContext().getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.openSettings(getActivity(), 100);
                        dialog.dismiss();
                        if (permissionCallback != null) {
                            permissionCallback.onResult(0);
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Builds an Android-style result array in request order, marking a permission GRANTED only if
     * it appears in grantedList. For example, requested [CAMERA, RECORD_AUDIO] with granted
     * [CAMERA] gives [GRANTED, DENIED].
     */
    private void notifyPermissionResult(int requestCode, String[] permissions, List<String> grantedList, boolean isDenyForever) {
        int[] grantResults = new int[permissions.length];
        String curGranted;
        for (int i = 0; i < grantResults.length; i++) {
            curGranted = permissions[i];
            grantResults[i] = PackageManager.PERMISSION_DENIED;
            for (String granted : grantedList) {
                if (TextUtils.equals(curGranted, granted)) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
        }

        VrConfig.onRequestPermissionsResult(requestCode, permissions, grantResults, isDenyForever);
    }

    public void loadContent(String url, String htmlString) {
        mUrl = resolveUrl(url, htmlString);
        VrLog.d("load url = %s htmlString = %s", url, htmlString);
        try {
            // Any Throwable from loadUrl is caught and printed, so a failed load ends silently
            // with mUrl still updated.
            webView.loadUrl(mUrl);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void onDestroyView() {
        if (isInSmallMode()) {
            return;
        }
        VrConfig.onDestroyView();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        // Loads the current URL again rather than calling WebView.reload.
        webView.loadUrl(webView.getUrl());
    }

    public void onStart() {
        if (isInSmallMode()) {
            return;
        }
        VrConfig.onStart();
    }

    public void onStop() {
        if (isInSmallMode()) {
            return;
        }
        VrConfig.onStop();
    }

    public void onPause() {
        if (isInSmallMode()) {
            return;
        }
        VrConfig.onPause();
    }

    public void onResume() {
        if (isInSmallMode()) {
            return;
        }
        VrConfig.onResume();
    }

    public void onDestroy() {
        if (isInSmallMode()) {
            return;
        }
        try {
            // Replays every collected close command through actionWithUrl, then clears the set so
            // a second onDestroy call does not send them twice.
            if (closePageCommands != null && closePageCommands.size() > 0) {
                for (String closeUrl : closePageCommands) {
                    actionWithUrl(closeUrl);
                }
                closePageCommands.clear();
            }
        } catch (NullPointerException ne) {
            //不影响页面关闭流程
        }
        // Without a host Activity, neither VrConfig.onDestroy nor destroy runs, and the WebView is
        // left alive.
        if (getActivity() == null) {
            return;
        }
        VrConfig.onDestroy(getActivity());
        destroy();
    }

    /**
     * 直接调用destroy，请手动调用VrConfig.onDestroyView
     */
    public void destroy() {
        if (webView != null) {
            // The WebView is detached from its parent before destroy is called, as the platform
            // expects.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            // Loading is stopped and JavaScript is disabled first, so the page can't run further
            // bridge calls while being torn down.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable t) {
                VrLog.e(t, "destroy ");
            }
        }
    }

    /**
     * Runs on the WebView's thread through post and calls the named page function with the
     * callback id as a string. For example, function "onDone" and cbId "7" give
     * "javascript:onDone('7')". An empty function name does nothing.
     */
    public void runJsCallback(final String function, final String cbId) {
        if (!TextUtils.isEmpty(function)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + function + "('" + cbId + "')");
                }
            });
        }
    }

    Context getInnerContext() {
        return context == null ? getContext() : context;
    }


    /**
     * Null when the active context is not an Activity; callers use this to skip dialogs, vibration
     * and finishing.
     */
    private Activity getActivity() {
        Context context = getInnerContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VrConfig.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A registered explain handler sees every key first, and when it consumes the key, the
        // dialog logic below is skipped.
        if (VrConfig.getExplainHandler() != null) {
            if (VrConfig.getExplainHandler().onKeyDown(webView, keyCode, event)) {
                return true;
            }
        }

        if (getActivity() == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closePageConfig != null && !TextUtils.isEmpty(closePageConfig.negativeBtnText)
                    && !TextUtils.isEmpty(closePageConfig.positiveBtnText) && !TextUtils.isEmpty(closePageConfig.text)) {

                VrDialogBuilder exitDialogBuilder = new VrDialogBuilder(getActivity());
                // The dialog's positive button shows negativeBtnText, sends the negative dig and
                // keeps the page. Its negative button shows positiveBtnText, sends the positive
                // dig and finishes the Activity.
                exitDialogBuilder.setMessage(closePageConfig.text)
                        .setPositiveButton(closePageConfig.negativeBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runDigAction();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(closePageConfig.positiveBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (digConfig != null && digConfig.positive != null
                                        && VrConfig.getPageData() != null) {
                                    VrConfig.getPageData().sendDig(digConfig.positive);
                                }
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .setCloseListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog without choosing sends the same negative dig
                                // as staying.
                                runDigAction();
                            }
                        })
                        .create()
                        .show();
                // Back is consumed here, so the Activity does not handle it while the dialog is
                // shown.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void runDigAction() {
        if (digConfig != null && digConfig.negative != null && VrConfig.getPageData() != null) {
            VrConfig.getPageData().sendDig(digConfig.negative);
        }
    }

    /**
     * Returns the resolved URL from the last loadContent call, not the page currently shown.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Loads the string as given, without resolveUrl or the isnewimsdk flag, and leaves mUrl
     * unchanged.
     */
    public void load(String baseHtml) {
        webView.loadUrl(baseHtml);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Affects later getInnerContext callers, such as dialogs, sharing and permissions. The WebView
     * keeps the context it was built with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void runPendingRoomAction() {
        if (!TextUtils.isEmpty(roomActionUrl)) {
            // The stored room URL matches none of the special hosts, so the replay ends in
            // callback.onUrlChanged.
            actionWithUrl(roomActionUrl);
        }
    }

    private void actionWithUrl(String url) {
        VrLog.d("actionWithUrl url = %s callback = %s", url, callback);
        Uri uri = Uri.parse(url);
        // The first two blocks only record state. They run before, and regardless of, the dispatch
        // chain below.
        if (uri.getScheme().startsWith("cydetec") || VrConfig.isOwnScheme(uri)) {
            if ("/changeWebWindowState".equals(uri.getPath())) {
                lastActionUrl = url;
            }
        }
        if (uri.getScheme().startsWith("cydetec") || uri.getScheme().startsWith("prirevio")
                || VrConfig.isOwnScheme(uri)) {
            if (TextUtils.equals("LJIMCreateRoom", uri.getHost())) {
                roomActionUrl = url;
            }
            if (TextUtils.equals("LJIMJoinRoom", uri.getHost())) {
                roomActionUrl = url;
            }
        }

        if (((uri.getScheme().startsWith("cydetec") || VrConfig.isOwnScheme(uri))
                && TextUtils.equals("common", uri.getHost()) && "/shock".equals(uri.getPath())
                && getActivity() != null)) {
            String times = uri.getQueryParameter("times");
            Long time;
            try {
                // times is given in seconds and converted to milliseconds. For example, times=3
                // gives 3000 ms, while a missing or non-numeric value gives 1000 ms.
                time = times != null ? Long.valueOf(Long.valueOf(times) * 1000) : 1000;
            } catch (NumberFormatException e) {
                time = 1000L;
            }
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        } else if (TextUtils.equals("setLJClosePageCommand", uri.getHost())) {
            String command = uri.getQueryParameter("command");
            Uri.parse(command);
            if (closePageCommands == null) {
                closePageCommands = new HashSet<>();
            }
            // Stored for replay in onDestroy; a command repeated by the page is kept once.
            closePageCommands.add(command);
        } else if (TextUtils.equals("LJVRBackButtonClickConfig", uri.getHost())) {
            String configText = uri.getQueryParameter("closePageConfigText");

            if (TextUtils.isEmpty(configText)) {
                // With empty config text, the method returns before digText is read, so digConfig
                // stays unchanged.
                return;
            }
            try {
                JSONObject mainObject = new JSONObject(configText);
                // optString yields "" for missing keys, so a partial config is stored but never
                // triggers the exit dialog.
                closePageConfig = new ClosePageConfig(
                        mainObject.optString("text"),
                        mainObject.optString("negativeBtnText"),
                        mainObject.optString("positiveBtnText"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String digText = uri.getQueryParameter("digText");
            if (TextUtils.isEmpty(digText)) {
                return;
            }
            try {
                JSONObject mainObject = new JSONObject(digText);
                digConfig = new DigConfig(
                        ConfigParser.parse(mainObject.optString("negative")),
                        ConfigParser.parse(mainObject.optString("positive")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Every other URL, including room and window-state URLs, is handed to the callback
            // with the current page data.
            if (this.callback != null) {
                this.callback.onUrlChanged(url, VrConfig.getPageData());
            }
        }
    }

    /**
     * Runs the calls page scripts make through HybridBridgeLJ, using the enclosing view's
     * callback, handlers and Activity.
     */
    class NativeBridge implements BridgeInterface {
        private PageData pageData;

        private NativeBridge(PageData td) {
            pageData = td;
        }

        @Override
        public String getStaticData() {
            // Starts from the page data's static values, overlays the current network state, and
            // serializes the result to JSON with Gson.
            StaticDataBuilder.StaticData data = StaticDataBuilder.build(pageData.getStaticData());
            data.setNetwork(NetworkUtils.getNetworkState(getActivity()));
            String json = new GsonBuilder().create().toJson(data);
            VrLog.d("vrview getStaticData = %s", json);
            return json;
        }

        @Override
        public void handleActionUrl(String url) {
            VrView.this.actionWithUrl(url);
        }

        @Override
        public BridgeResponse getBridgeResponse(String params) {
            return null;
        }

        @Override
        public void share(BaseShareEntity entity) {
            Context context = getInnerContext();
            if (context == null) {
                context = getActivity();
            }
            if (context != null) {
                // When the entity has no SMS text, it is rebuilt with SMS content generated by
                // ShareUtils, and its other fields are copied. Otherwise it is shared as given. A
                // null entity shares nothing.
                if (entity != null && TextUtils.isEmpty(entity.getSmsContent())) {
                    String title = entity.getTitle();
                    String url = entity.getWebUrl();
                    String imageUrl = entity.getImageUrl();
                    String content = entity.getDescription();
                    String miniProgramId = entity.getMiniProgramId();
                    String miniProgramPath = entity.getMiniProgramPath();
                    ShareUtils utils = new ShareUtils(getActivity());
                    String sms = utils.buildSmsContent(entity, VrConfig.scheme());
                    entity = new BaseShareEntity(title, url, imageUrl, content, sms, miniProgramId, miniProgramPath);
                    entity.setView(VrView.this);
                    pageData.share(context, entity);
                } else if (entity != null) {
                    entity.setView(VrView.this);
                    pageData.share(context, entity);
                }
            }
        }

        @Override
        public void close(String params) {
            // The params argument is ignored; the host Activity is finished whenever one exists.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void callAndBackInNative(String url, String function) {
            VrLog.d("callAndBackInNative actionUrl = %s functionName = %s callback = %s", url, function, callback);
            Uri uri = Uri.parse(url);

            if (VrView.this.webView != null) {
                // Each call is tracked with its path and the page's current URL before any
                // routing.
                VrConfig.getActionTracker().track(uri.getPath(), "", url, VrView.this.webView.getUrl());
            }

            if (callback != null) {
                callback.onBridgeCall(uri, function);
            }

            // Only URLs with the checked scheme prefix or an own scheme go to handlers; others are
            // only tracked and passed to the callback. The first match wins: vrExplain goes to the
            // explain handler; otherwise the intercept handler gets any URL it accepts, ahead of
            // vrIM and common. Anything left goes to the default handler.
            if (uri.getScheme().startsWith("cydetec") || VrConfig.isOwnScheme(uri)) {

                if (TextUtils.equals("vrExplain", uri.getHost()) && VrConfig.getExplainHandler() != null) {
                    VrConfig.getExplainHandler().handle(getActivity(), webView, url, function, VrView.this);
                } else if (VrConfig.getInterceptHandler() != null &&
                        VrConfig.getInterceptHandler().handle(getActivity(), webView, url, function, VrView.this)) {
                } else if (TextUtils.equals("vrIM", uri.getHost()) && VrConfig.getImHandler() != null) {
                    VrConfig.getImHandler().handle(getActivity(), webView, url, function, VrView.this);
                } else if (TextUtils.equals("common", uri.getHost()) && VrConfig.getCommonHandler() != null) {
                    VrConfig.getCommonHandler().handle(getActivity(), webView, url, function, VrView.this);
                } else {
                    if (VrConfig.getDefaultHandler() != null &&
                            VrConfig.getDefaultHandler().handle(getActivity(), webView, url, function, VrView.this)) {

                    }
                }
            }
        }

        @Override
        public void noop(String isOpaque) {
        }
    }

    /**
     * Receives the view's events. onPageFinished's second argument carries the WebView client's
     * load-success flag, and onUrlChanged can also be fired by setCallBack's replay.
     */
    public interface VrViewCallback {

        void onUrlChanged(String url, PageData td);

        void onVisibilityChanged(boolean isVisible);

        void onPageStarted(String url);

        void onPageFinished(String url, boolean isWebView);

        void onBridgeCall(Uri uri, String function);

        void onProgressChanged(int progress);

        boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams);
    }
}
