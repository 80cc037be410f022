/*
 * Hosts a WebView that loads a bundled log-analysis page and talks to it in both directions
 * through Bridge. Native commands (data, search, next, last) become javascript: URLs posted to the
 * WebView, while the page calls back through the androidBridge interface to report load completion
 * and search indicator text. Data given before the page finishes loading is queued and flushed
 * from onPageFinished; the other commands are sent immediately regardless.
 */
package com.lansaren.android.log

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import org.json.JSONObject

class LogViewerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    interface BridgeCallback {
        fun onLoadFinished()
        fun onIndicateChanged(string: String)
    }
    /**
     * Every post method queues its script on the WebView's message queue, so callers may be on any
     * thread.
     */
    class Bridge(private val webView: WebView, private val callback: BridgeCallback) {
        companion object {
            private fun runSetData(bridge: Bridge, string: String) {
                // The string is inserted as raw script, so it must be valid JavaScript, such as
                // the JSON array text built by LogViewerActivity.
                bridge.webView.loadUrl("javascript:data = " + string + ";" + "showData(data)")
            }
            private fun runNext(bridge: Bridge) {
                bridge.webView.loadUrl("javascript:" + "nativeNext()")
            }
            private fun runLast(bridge: Bridge) {
                bridge.webView.loadUrl("javascript:" + "nativeLast()")
            }
            private fun runSearch(bridge: Bridge, key: String) {
                // 转义搜索词，避免注入脚本
                bridge.webView.loadUrl("javascript:nativeSearch(" + JSONObject.quote(key) + ")")
            }
        }
        fun postLast() {
            val bridge = this
            webView.post {
                runLast(bridge)
            }
        }
        fun postNext() {
            val bridge = this
            webView.post {
                runNext(bridge)
            }
        }
        fun postSearch(key: String) {
            val bridge = this
            webView.post {
                runSearch(bridge, key)
            }
        }
        fun postData(string: String) {
            val bridge = this
            webView.post {
                runSetData(bridge, string)
            }
        }
        /**
         * Called by the page through addJavascriptInterface; these calls do not arrive on the main
         * thread, which is why the callback given by LogViewerView posts them to the view.
         */
        @JavascriptInterface
        fun loadFinished() {
            callback.onLoadFinished()
        }

        @JavascriptInterface
        fun updateSearchIndicate(string: String) {
            callback.onIndicateChanged(string)
        }
    }

    private var webView: WebView? = null
    var bridge: Bridge? = null
    var bridgeCallback: BridgeCallback? = null
    /**
     * Set once by onPageFinished and never cleared; both it and pendingData are touched only on
     * the main thread.
     */
    private var pageLoaded = false
    private val pendingData = ArrayList<String>()

    companion object {
        private fun deliverData(view: LogViewerView, string: String) {
            view.bridge?.postData(string)
        }
    }

    init {
        webView = WebView(context)
        setUpWebView()
        webView?.let {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            // The page load is asynchronous; its end is signalled by onPageFinished in
            // setUpWebView.
            it.loadUrl("file:///android_asset/logAnalysis/index.html")
        }
    }

    fun setData(string: String) {
        val view = this
        // Delivery waits until the page has finished loading. Data set before then is queued and
        // delivered in order.
        post {
            if (pageLoaded) {
                deliverData(view, string)
            } else {
                pendingData.add(string)
            }
        }
    }
    /**
     * Unlike setData, navigation and search are not queued until the page has loaded.
     */
    fun navigateLast() {
        bridge?.postLast()
    }

    fun navigateNext() {
        bridge?.postNext()
    }

    fun search(key: String) {
        bridge?.postSearch(key)
    }

    /**
     * 初始化webview设置及js桥
     */
    private fun setUpWebView() {
        webView?.let {
            it.isVerticalScrollBarEnabled = true
            it.isHorizontalScrollBarEnabled = false
            it.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            it.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    pageLoaded = true
                    // Flushes queued data in the order it was set, then empties the queue so a
                    // later page finish does not resend it.
                    pendingData.forEach { data -> deliverData(this@LogViewerView, data) }
                    pendingData.clear()
                }
            }
            it.webChromeClient = object : WebChromeClient() {

            }
        }
        // Starts the page at 25 percent zoom.
        webView?.setInitialScale(25)
        val webSettings = webView?.settings
        webSettings?.run {
            domStorageEnabled = true
            javaScriptEnabled = true
            this.setAllowFileAccess(false)
            this.setAllowContentAccess(true)
            // This later call overrides the one two lines above, so file access ends up enabled.
            this.setAllowFileAccess(true)
            this.setAllowFileAccessFromFileURLs(false)
            this.setAllowUniversalAccessFromFileURLs(false)
            //支持缩放
            this.setSupportZoom(true)
            //设置内置的缩放控件
            this.builtInZoomControls = true
            //隐藏原生的缩放控件
            this.displayZoomControls = false
            //自适应屏幕
            this.useWideViewPort = true
            this.loadsImagesAutomatically = true
            this.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            try {
                // 移除3个注入点
                webView?.removeJavascriptInterface("searchBoxJavaBridge_")
                webView?.removeJavascriptInterface("accessibility")
                webView?.removeJavascriptInterface("accessibilityTraversal")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Remote debugging of WebView content is enabled only in debuggable builds; the
            // setting applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(
                (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
            webView?.let { view ->
                this@LogViewerView.bridge = Bridge(view, object : BridgeCallback {
                    override fun onLoadFinished() {
                        bridgeCallback?.let { callback ->
                            post {
                                callback.onLoadFinished()
                            }
                        }
                    }

                    override fun onIndicateChanged(indicate: String) {
                        bridgeCallback?.let { callback ->
                            post {
                                callback.onIndicateChanged(indicate)
                            }
                        }
                    }
                })
                // Registered before init loads the page, since injected objects become visible to
                // JavaScript only on a later page load.
                view.addJavascriptInterface(bridge!!, "androidBridge")
            }
        }
    }
}
