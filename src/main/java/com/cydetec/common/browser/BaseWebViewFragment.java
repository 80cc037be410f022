/*
 * Hosts a WebView inside a support Fragment that subclasses adapt through overridable hooks and
 * factory methods. onCreateView sets a per-process WebView data directory, inflates the layout and
 * configures the WebView. It then appends any user-agent text found in the initial URL and loads
 * that URL by POST, with headers, or plainly. A wrapping WebViewClient tracks the current URL and
 * feeds errors to a BrowserListener before delegating every callback to the client from
 * createWebViewClient. URL parameters can also set screen orientation and a landscape full-screen
 * layout, and destroy tears the WebView down when the view is destroyed.
 */
package com.cydetec.common.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cydetec.common.browser.util.BrowserLauncher;
import com.cydetec.common.browser.util.ErrorReporter;
import com.cydetec.common.browser.util.Logger;
import com.tendcloud.dot.DotFragmentManager;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 包含WebView 的fragment, 内置一个网页。复杂的功能可以在子类或者通过回调来实现。
 * 此为公共基础框架类
 *
 */
public abstract class BaseWebViewFragment extends Fragment {

    /**
     * Built by createListener inside initWebView, after the WebView client is set; every use is
     * null-checked, so a subclass may return null to receive no events.
     */
    protected BrowserListener webViewListener;

    /**
     * Preferred over the inflater's context in onCreateView whenever it is non-null; nothing shown
     * here assigns it.
     */
    protected Context context;
    protected WebView webView;


    /**
     * initialUrl is fixed once from getInitialUrl; currentUrl follows every page start reported by
     * the wrapping client.
     */
    protected String initialUrl;
    protected String currentUrl;

    /**
     * When true, DefaultWebViewClient does not show the progress bar at page start, although it
     * still hides it at page finish.
     */
    protected boolean progressHidden;
    protected ProgressBar progressBar;
    protected FrameLayout stateLayout;

    protected Activity mActivity;
    /**
     * -1 means the window's system UI visibility has not been captured yet; applyLayoutStyle
     * records it once and restores it when the layout returns to portrait.
     */
    protected int savedUiVisibility = -1;
    /**
     * Parent view padding as left, top, right, bottom, captured the first time landscape full
     * screen is applied and reused to restore it later.
     */
    protected int[] paddings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host context to be an Activity; any other Context fails this cast with a
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before the layout inflates the WebView, because the data directory suffix can
        // only be set before WebView is first used in the process.
        configureDataDirectory();
        View inflate = null;
        try {
            // Inflates with the context field when it has been set, otherwise with the
            // framework-supplied inflater; either way the view is not attached to container.
            if (context != null) {
                inflate = LayoutInflater.from(context).inflate(getLayoutId(),
                        container, false);
            } else {
                inflate = inflater.inflate(getLayoutId(),
                        container, false);
            }
            webView = inflate.findViewById(R.id.lib_cwb_webview);
            stateLayout = inflate.findViewById(R.id.state_layout);
            // The state layout starts hidden and is only shown by DefaultWebViewClient after a
            // failed page load.
            setStateLayoutVisibility(View.GONE);
            progressBar = inflate.findViewById( R.id.lib_cwb_progressbar);
            if (progressBar != null) {
                progressBar.setMax(100);
            }

            // Subclasses can find their own views here before the WebView is configured and the
            // first URL is loaded.
            onViewInflated(inflate);

            initialUrl = getInitialUrl();
            currentUrl = initialUrl;
            initWebView();
            // Runs after initWebView so the appended text goes onto the settings that load will
            // use, and before loadInitialUrl so the first request already carries it.
            setUserAgentFromUrl(initialUrl);
            loadInitialUrl();

            // Orientation and layout style are applied only on first creation; on recreation the
            // saved state is kept and onConfigurationChanged reapplies the layout style.
            if (savedInstanceState == null){
                applyScreenOrientation();
                applyLayoutStyle();
            }
        } catch (Throwable throwable) {
            // A missing or unloadable WebView provider is reported, shown to the user in a long
            // toast, and the host activity is finished; the method then returns whatever was
            // inflated, possibly null, instead of crashing.
            if (BrowserLauncher.hasMessage(throwable, "Failed to load WebView provider: No WebView installed") ||
                    BrowserLauncher.hasMessage(throwable, "android.content.pm.PackageManager$NameNotFoundException: com.google.android.webview") ||
                    BrowserLauncher.hasMessage(throwable, "java.lang.RuntimeException: Cannot load WebView")) {
                ErrorReporter.report("No WebView installed and others", throwable.getMessage());
                Toast.makeText(getContext(), "手机系统WebView正在升级或不可用," +
                        "请升级完成或者修复后再用!", Toast.LENGTH_LONG).show();
                throwable.printStackTrace();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (BrowserLauncher.hasMessage(throwable, "WebView from more than one process at once with the same data directory is not supported")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    String processName = Application.getProcessName();
                    ErrorReporter.report("more than one process", "process:" + processName);
                }
                throwable.printStackTrace();
                throw throwable;
            } else {
                throw throwable;
            }
        }
        return inflate;
    }

    /**
     * Uses the process name as the data directory suffix so each process gets its own WebView data
     * directory, only on API 28 and above.
     */
    private void configureDataDirectory(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String processName = Application.getProcessName();
            try {
                WebView.setDataDirectorySuffix(processName);
            } catch (Throwable e){
                // IllegalStateException, which the platform throws when WebView is already in use
                // in this process, is silently ignored; any other failure is reported.
                if (!(e instanceof IllegalStateException)){
                    ErrorReporter.report("more than one process", "setDataDirectorySuffix message:" + e.getMessage());
                }
            }
        }
    }

    /**
     * A null state layout is tolerated, and values other than GONE and VISIBLE, such as INVISIBLE,
     * are ignored.
     */
    private void setStateLayoutVisibility(int visibility) {
        if (stateLayout == null) {
            return;
        }
        if (visibility == View.GONE || visibility == View.VISIBLE) {
            stateLayout.setVisibility(visibility);
        }
    }

    protected int getLayoutId() {
        return R.layout.lib_cwb_webview;
    }

    protected abstract String getInitialUrl();

    /**
     * Picks one request style: a non-empty getHeaderMap result is sent as a form POST body, else a
     * non-null getHeaders result is sent as request headers, else the URL is loaded plainly; a
     * non-empty getHeaderMap wins even when getHeaders also returns a value.
     */
    private void loadInitialUrl(){
        Map<String, String> headers = getHeaders();
        HashMap<String, String> params = getHeaderMap();
        if (params != null && params.size() > 0){
            postWithParams(initialUrl, params);
        } else if (headers != null){
            loadWithHeaders(initialUrl, headers);
        } else {
            load(initialUrl);
        }
    }

    /**
     * Returning a non-null map, even an empty one, makes the initial load go through
     * loadWithHeaders.
     */
    protected Map<String, String> getHeaders(){
        return null;
    }

    /**
     * Its entries become the POST body of the initial load; null or empty keeps the load a GET.
     */
    protected HashMap<String, String> getHeaderMap(){
        return null;
    }

    /**
     * Called from initWebView after all settings are applied but before the first URL is loaded.
     */
    protected void onWebViewReady() {}
    protected void onViewInflated(View parentView) {
    }

    /**
     * Called once at the end of initWebView, and again on each page start whose URL differs from
     * initialUrl.
     */
    protected void onUrlChanged(){
    }

    /**
     * Reads the webview_ua entry from the parameter map that BrowserLauncher.parseParams builds
     * for the URL; for example a value of abc turns a user agent of Base into "Base abc ", with a
     * space on each side.
     */
    private void setUserAgentFromUrl(String currentUrl){
        //URL 内的 webview_ua 参数作为 UA 部分追加
        if (TextUtils.isEmpty(currentUrl)){
            return;
        }
        try {
            URL url = new URL(currentUrl);
            Map<String, String> params = BrowserLauncher.parseParams(url);
            if (params.containsKey(WEBVIEW_UA)){
                String UA = params.get(WEBVIEW_UA);
                if (!TextUtils.isEmpty(UA)){
                    String originUA = webView.getSettings().getUserAgentString();
                    originUA += " " + UA + " ";
                    webView.getSettings().setUserAgentString(originUA);
                }
            }
        } catch (Exception e) {
            Logger.e("BaseWebViewFragment", e.getMessage());
        }
    }

    /**
     * Maps the webview_screen_orientation parameter of the WebView's current URL to a requested
     * activity orientation; on API 26 exactly nothing is changed, and any failure, such as a null
     * URL, is swallowed.
     */
    protected void applyScreenOrientation(){
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                return;
            }
            URL url = new URL(webView.getUrl());
            Map<String, String> params = BrowserLauncher.parseParams(url);
            String value = params.get(WEBVIEW_SCREEN_ORIENTATION);
            if (TextUtils.isEmpty(value) || getActivity() == null){
                return;
            }

            // First switch maps "1" to 0, "2" to 1, "3" to 2 and "4" to 3; any other value leaves
            // -1, which matches no case below, so the orientation is left alone.
            int orientation = -1; // Default 不作处理
            switch (value){
                case "1": // Portrait 竖屏
                    orientation = 0;
                    break;
                case "2":
                    orientation = 1;
                    break;
                case "3":
                    orientation = 2;
                    break;
                case "4":
                    orientation = 3;
                    break;
            }
            // 0 locks portrait, 1 follows the sensor, and 2 and 3 both lock landscape; for example
            // "3" becomes 2 and requests SCREEN_ORIENTATION_LANDSCAPE.
            switch (orientation){
                case 0:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 1:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case 2:
                case 3:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        } catch (Exception ignore){

        }
    }

    /**
     * Only the value "1" of webview_layout_style has an effect; it makes the page full screen in
     * landscape and restores the saved system UI, toolbar and padding in portrait, and it runs
     * again on every configuration change.
     */
    protected void applyLayoutStyle(){

        try {
            if (getActivity() == null || getActivity().getWindow() == null || getActivity().getWindow().getDecorView() == null){
                return;
            }
            URL url = new URL(webView.getUrl());
            Map<String, String> params = BrowserLauncher.parseParams(url);
            String value = params.get(WEBVIEW_LAYOUT_STYLE);
            if (TextUtils.isEmpty(value)){
                return;
            }

            // Captured only once, before any change, so later calls cannot overwrite the original
            // flags with the full-screen ones.
            if (savedUiVisibility == -1){
                //记录系统status bar与nav bar的可见情况，供恢复时使用。
                savedUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            }

            int style = -1; //Default, 不作处理
            switch (value){
                case "1": //Full Screen, 全屏
                    style = 0;
                    break;
            }
            switch (style){
                case 0:
                    // Landscape hides the status bar and the toolbar hook, and drops the parent's
                    // top padding while keeping the other three sides.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        View decorView = getActivity().getWindow().getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        setToolbarVisibility(View.GONE);
                        //记录padding,供横屏时调整
                        if (getView() != null && getView().getParent() instanceof View) {
                            View view = (View) getView().getParent();
                            if (paddings == null) {
                                paddings = new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
                            }
                            // For example captured padding of 0, 48, 0, 0 becomes 0, 0, 0, 0 in
                            // landscape and returns to 0, 48, 0, 0 in portrait.
                            view.setPadding(paddings[0], 0, paddings[2], paddings[3]);
                        }
                    } else {
                        View decorView = getActivity().getWindow().getDecorView();
                        // Restoring is skipped when no visibility was captured, which can only
                        // happen if the full-screen branch has never been reached.
                        if (savedUiVisibility != -1) {
                            decorView.setSystemUiVisibility(savedUiVisibility);
                        }
                        setToolbarVisibility(View.VISIBLE);
                        // Padding is restored only if it was captured by an earlier landscape
                        // pass; before that the parent keeps its own padding.
                        if (getView() != null && getView().getParent() instanceof View && paddings != null){
                            View view = (View) getView().getParent();
                            view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
                        }
                    }
                    break;
            }
        } catch (Exception e) {


        }
    }



    /**
     * Hook called with GONE in landscape full screen and VISIBLE in portrait; the base
     * implementation does nothing.
     */
    protected void setToolbarVisibility(int visibility) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayoutStyle();
    }

    /**
     * Load failures are only logged at debug level, so a throwing WebView does not crash the
     * caller.
     */
    protected void load(String url) {
        try {
            webView.loadUrl(url);
            Logger.d("BaseWebViewFragment", "url:" + url);
        } catch (Throwable e) {
            Logger.d("BaseWebViewFragment", "WebView load errorMsg: " + e.getMessage());
        }
    }

    /**
     * Unlike load, exceptions here propagate, and headers must be non-null because they are logged
     * with toString.
     */
    protected void loadWithHeaders(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
        Logger.d("BaseWebViewFragment", "url:" + url);
        Logger.d("BaseWebViewFragment", "header:" + headers.toString());
    }

    /**
     * Builds an application/x-www-form-urlencoded style body of key=value pairs, each followed by
     * "&": values are UTF-8 URL-encoded, keys are not, and pair order follows HashMap iteration;
     * for example {q: "a b"} gives "q=a+b&".
     */
    protected void postWithParams(String url, HashMap<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder body = new StringBuilder();
            try {
                for (String key : params.keySet()) {
                    body.append(key);
                    body.append("=");
                    body.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    body.append("&");
                }
                webView.postUrl(url, body.toString().getBytes());

            } catch (UnsupportedEncodingException e) {
                Logger.e("BaseWebViewFragment", "get url error :" + e.getMessage());
            }
        }
    }

    /**
     * Must be called after onCreateView has created the WebView, since webView is null until then.
     */
    protected void addJavascriptInterface(final Object object, final String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Order matters: the wrapping client is installed before the listener and chrome client exist,
     * settings are applied, and only then are the ready and URL-changed hooks run, all before
     * loadInitialUrl starts the first load.
     */
    private void initWebView() {


        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Every callback reaches the subclass client through this wrapper, which first updates
        // currentUrl and notifies webViewListener where needed.
        WebViewClient webViewClient = wrapWebViewClient(createWebViewClient());
        webView.setWebViewClient(webViewClient);

        webViewListener = createListener();

        webView.setWebChromeClient(createWebChromeClient());

        WebSettings settings = webView.getSettings();

        //DOM存储API是否可用
        settings.setDomStorageEnabled(true);
        //是否支持JavaScript
        settings.setJavaScriptEnabled(true);
        //是否允许访问文件系统中的文件
        settings.setAllowFileAccess(false);
        //是否允许file URL中的JS访问其他file URL
        settings.setAllowFileAccessFromFileURLs(false);
        //是否允许file URL中的JS访问任意来源
        settings.setAllowUniversalAccessFromFileURLs(false);
        //是否支持缩放功能， 同时支持双指(手势捏伸,双击)。
        settings.setSupportZoom(false);
        //是否生效缩放控件(页面底部)
        settings.setBuiltInZoomControls(false);
        //是否使用网页 viewport 设定的宽度
        settings.setUseWideViewPort(true);
        //此方法控制WebView的显示形式（列表，单列）。
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 使用网页 viewport 设定的宽度
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);

        // On API 21 and above, allows mixed HTTP and HTTPS content in compatibility mode and
        // accepts third-party cookies for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // On API 11 through 16 the three interfaces the platform adds itself are removed; failures
        // are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable e) {
                Logger.e("BaseWebViewFragment", e.getMessage());
            }
        }

        // Remote debugging of web contents is turned on only when Logger.isDebug is set and the
        // device runs API 19 or higher.
        if (Logger.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        onWebViewReady();
        onUrlChanged();
    }

    /**
     * Subclasses can replace this client; whatever is returned is still wrapped, so URL tracking
     * and listener events keep working.
     */
    protected WebViewClient createWebViewClient(){
        return new DefaultWebViewClient();
    }

    protected BrowserListener createListener(){
        return new BrowserListener();
    }

    /**
     * Base policy lets the WebView load every URL itself; DefaultWebViewClient delegates its
     * legacy callback here.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url){
        return false;
    }

    /**
     * Decorates the given client: each override forwards to it, and the page-finished, legacy
     * error, SSL error, render-process-gone and page-started callbacks first do extra work here.
     */
    private WebViewClient wrapWebViewClient(final WebViewClient webViewClient) {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only an about:blank page notifies the listener, which also receives initialUrl;
                // the inner client then gets the call as usual.
                if ("about:blank".equals(url)) {
                    if (webViewListener != null) {
                        webViewListener.onBlankPageFinished(view, url, initialUrl);
                    }
                }
                webViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this legacy overload notifies the listener; the request-based overload
                // below forwards to the inner client without doing so.
                if (webViewListener != null) {
                    webViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webViewClient.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               // The listener hears of the SSL error unless it is SSL_INVALID while Logger.isDebug
               // is set, the same condition DefaultWebViewClient checks; the inner client is
               // called in every case.
               boolean debugSkipSSL = (error.getPrimaryError() == SslError.SSL_INVALID && Logger.isDebug);
               if (!debugSkipSSL) {
                   if (webViewListener != null) {
                       webViewListener.onReceivedSslError(view, error);
                   }
               }

               webViewClient.onReceivedSslError(view, handler, error);
            }

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

                if (webViewListener != null) {
                    webViewListener.onRenderProcessGone(view, detail);
                }

                // The inner client's return value decides whether the app survives the render
                // process loss.
                return webViewClient.onRenderProcessGone(view, detail);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return webViewClient.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return webViewClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // currentUrl is updated before the inner client runs, so its callbacks already see
                // the new URL.
                currentUrl = url;
                // Fires onUrlChanged only for URLs different from initialUrl: with initialUrl a, a
                // start on a triggers nothing while a start on b does, and so does each further
                // start on any non-a URL.
                if (initialUrl != null && !initialUrl.equals(currentUrl)){
                    onUrlChanged();
                }

                webViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                webViewClient.onLoadResource(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                webViewClient.onPageCommitVisible(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return webViewClient.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return webViewClient.shouldInterceptRequest(view, url);
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                webViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                webViewClient.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                webViewClient.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                webViewClient.doUpdateVisitedHistory(view, url, isReload);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                webViewClient.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return webViewClient.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                webViewClient.onUnhandledKeyEvent(view, event);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                webViewClient.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                webViewClient.onReceivedLoginRequest(view, realm, account, args);
            }

            @TargetApi(Build.VERSION_CODES.O_MR1)
            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                webViewClient.onSafeBrowsingHit(view, request, threatType, callback);
            }
        };
    }




    /**
     * Forwards progress and JavaScript alerts to overridable methods and reports console messages
     * at ERROR level to the listener; the result of the default console handling is kept.
     */
    protected WebChromeClient createWebChromeClient(){
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BaseWebViewFragment.this.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result){
                return BaseWebViewFragment.this.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    if (webViewListener != null) {
                        webViewListener.onConsoleError(consoleMessage.message());
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        };
    }

    /**
     * Returning false keeps the WebView's default alert handling.
     */
    protected boolean onJsAlert(WebView view, String url, String message, JsResult result){
        return false;
    }

    /**
     * The bar's maximum was set to 100 in onCreateView, matching the 0 to 100 progress range.
     */
    protected void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
    }

    protected void onPageStarted(WebView webView, String url, Bitmap bitmap){
    }

    protected void onPageLoadFinished(WebView webView, String url, boolean isSuccess){

    }

    /**
     * Steps back through page history first; with no history it finishes the fragment's activity,
     * or, if detached, the activity that owns the WebView's context.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }else if(webView.getContext()!=null&&webView.getContext() instanceof Activity){
            ((Activity)webView.getContext()).finish();
        }
    }

    /**
     * Default client that tracks whether the current page load failed and swaps the WebView for
     * the state layout when it did.
     */
    protected class DefaultWebViewClient extends WebViewClient {

        /**
         * Reset to true on every page start and cleared by the legacy error or a non-skipped SSL
         * error before onPageFinished reads it.
         */
        private boolean isSuccess;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("BaseWebViewFragment", "shouldOverrideUrlLoading url:" + url);
            return BaseWebViewFragment.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            Logger.d("BaseWebViewFragment", "onPageStarted:" + url);
            isSuccess = true;
            // Each new page start shows the WebView and hides the state layout again, so a retry
            // after a failure can recover the normal view.
            webView.setVisibility(View.VISIBLE);
            if (!progressHidden && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            setStateLayoutVisibility(View.GONE);

            BaseWebViewFragment.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Logger.d("BaseWebViewFragment", "onPageFinished:" + url);
            // A failed load hides the WebView, shows the state layout and passes false to
            // onPageLoadFinished.
            if (!isSuccess) {
                webView.setVisibility(View.GONE);
                setStateLayoutVisibility(View.VISIBLE);
                Logger.e("BaseWebViewFragment", "onPageFinished:" + url);
            }
            BaseWebViewFragment.this.onPageLoadFinished(view, url, isSuccess);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isSuccess = false;
            Logger.e("BaseWebViewFragment", "onReceivedError:" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The SSL_INVALID case under Logger.isDebug continues the load and keeps the page
            // counted as successful; any other SSL error marks the page failed and falls back to
            // the framework's default handling.
            boolean debugSkipSSL = (error.getPrimaryError() == SslError.SSL_INVALID && Logger.isDebug);
            if (debugSkipSSL){
                isSuccess = true;
                handler.proceed();
            } else {
                isSuccess = false;
                super.onReceivedSslError(view, handler, error);
            }
            Logger.d("BaseWebViewFragment", "onReceivedSslError:" + error.getUrl());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forwards view creation to DotFragmentManager.
        DotFragmentManager.onViewCreated(this, view, savedInstanceState);
    }





    @Override
    public void onPause() {
        super.onPause();
        // Visibility is reported only when the fragment is marked user-visible, and the WebView is
        // paused alongside the fragment.
        if (getUserVisibleHint()) {
            DotFragmentManager.onVisibilityChangedToUser(this, false, false);
        }
        if (webView != null) {
            webView.onPause();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: reports visibility when user-visible, then resumes the WebView.
        if (getUserVisibleHint()) {
            DotFragmentManager.onVisibilityChangedToUser(this, true, false);
        }

        if (webView != null) {
            webView.onResume();
        }

    }

    @Override
    public void onDestroyView() {
        // The WebView is torn down before the superclass destroys the view hierarchy.
        destroy();
        super.onDestroyView();
    }



    /**
     * Detaches the WebView from its parent before stopping it, disabling JavaScript, clearing
     * history and content, and destroying it; any failure in destroy itself is only logged, and
     * the webView field keeps pointing at the destroyed instance.
     */
    public void destroy() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                Logger.e("BaseWebViewFragment", ex.getMessage());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a resumed fragment reports the change; otherwise onResume and onPause report
        // visibility later.
        if (isResumed()) {
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true);
        }
    }

    /**
     * Parameter names looked up in the map from BrowserLauncher.parseParams by applyLayoutStyle,
     * applyScreenOrientation and setUserAgentFromUrl.
     */
    private static final String WEBVIEW_LAYOUT_STYLE = "webview_layout_style"; //WebView 布局样式 1：全屏
    private static final String WEBVIEW_SCREEN_ORIENTATION = "webview_screen_orientation"; //WebView 屏幕显示方向
    private static final String WEBVIEW_UA = "webview_ua"; //WebView UA 追加内容
}
