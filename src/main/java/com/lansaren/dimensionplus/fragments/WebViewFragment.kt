/*
 * Hosts a web page in a fragment and connects it to native features. onViewCreated sets up the
 * WebView clients, the settings and the HybridBridge JS object. onActivityCreated then sets up the
 * title bar, loads the argument URL (with a staticData cookie for allowed domains) and animates an
 * optional cover image while a progress indicator runs. Page JavaScript calls the bridge with URLs
 * whose host and path select an action. Results, keyboard height changes and picker results all go
 * back through callJsCallback, which runs a named page function with one escaped string argument.
 */
package com.lansaren.dimensionplus.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.ChangeImageTransform
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.google.gson.Gson
import com.cydetec.common.utils.base.NetworkUtil
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureException
import com.lansaren.android.capture.RsCapture
import com.lansaren.android.capture.ShootConfig
import com.lansaren.android.capture.callbacks.ProjectShootResult
import com.lansaren.android.flutter.RsFlutterJSBridgeService
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.fromJson
import com.lansaren.android.widget.CommonLoadingDialog1
import com.lansaren.android.widget.PermissionDialog
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.browser.BaseJsBridgeCallBack
import com.lansaren.dimensionplus.browser.BaseShareEntity
import com.lansaren.dimensionplus.browser.HybridBridge
import com.lansaren.dimensionplus.imagepicker.ImagePickerActivity
import com.lansaren.dimensionplus.browser.StaticData
import com.lansaren.dimensionplus.cookie.DomainCheckUtil
import com.lansaren.dimensionplus.cookie.JsCookieHelper
import com.lansaren.dimensionplus.model.ActiveAndShareEntity
import com.lansaren.dimensionplus.model.PayData
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.pay.RsPayManager
import com.lansaren.dimensionplus.router.RsRouter
import com.lansaren.dimensionplus.share.ShareHelper
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DeviceUtil
import com.lansaren.dimensionplus.utils.GlideTransFormation
import com.lansaren.dimensionplus.utils.LjPermissionUtil
import com.lansaren.dimensionplus.utils.StatusUtil
import com.lansaren.module_device_manage.DeviceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.permission.RsPermission

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import kotlinx.android.synthetic.main.layout_fragment_webview.*

class WebViewFragment : BaseFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    companion object {
        /**
         * Exposed as a Java static field so Java callers can read the tag without going through
         * Companion.
         */
        @JvmField
        var fragmentTag: String = "webViewFragment"
    }

    private val shootRequestCode = 10098
    // Request codes that onActivityResult compares against to tell a result from
    // ImagePickerActivity apart from a result for the WebView file chooser.
    val pickBackRequestCode = 10020
    val fileChooserRequestCode = 10000
    // Set in onShowFileChooser and cleared in onActivityResult once the WebView has been given its
    // answer. Non-null means a chooser request is still pending.
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Written by onPageStarted on the UI thread and read by getStaticData, which the JavaScript
    // bridge calls. Volatile makes the latest page URL visible across those threads.
    @Volatile
    private var currentPageUrl: String = ""

    // Put into the user agent so that pages can tell which client platform they are running in.
    private val platformName = "android_cyclops"

    // Set to the shown keyboard height and reset to 0 on hide. It is the value pushed to the
    // page's keyboard listener.
    private var keyboardHeightPx: Int = 0
    private var keyboardWatcher: SoftKeyboardStateWatcher? = null
    // Looked up from the "mainEngine" engine in onViewCreated. While it is null, the permission
    // and download bridge actions reply "{status:0}".
    internal var flutterBridgeService: RsFlutterJSBridgeService? = null

    private val projectViewModel by activityViewModels<ProjectManageVModel>()

    override fun layoutRes(): Int {
        return R.layout.layout_fragment_webview
    }

    override fun onViewModelAvailable(view: View) {

    }

    // Lets the host route a back press into the WebView history first. It returns false when there
    // is no page to go back to, so the caller can close the screen instead.
    fun goBackInWebView(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun finishActivity() {
        activity?.finish()
    }

    // Builds the cookie string that loadUrlWithCookies sets for allowed domains: the staticData
    // JSON, URL-encoded, scoped to path "/". An empty JSON gives "", and the cookie value stays
    // unencoded only if UTF-8 is reported unsupported.
    private fun buildCookieString(): String {
        val cookie = buildStaticDataJson()
        return if (TextUtils.isEmpty(cookie)) {
            ""
        } else try {
            // For example, JSON {"a":1} is encoded to %7B%22a%22%3A1%7D, giving
            // "staticData=%7B%22a%22%3A1%7D; path=/".
            val encodedCookie = URLEncoder.encode(cookie, "utf-8")
            "staticData=" + encodedCookie + "; path=/"
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            "staticData=" + cookie + "; path=/"
        }
    }

    // Serialises a StaticData snapshot of the session. It holds the scheme, the access token, user
    // info, the app version, the device model and the network type. Both the staticData cookie and
    // the bridge's getStaticData use it, so a change here reaches both.
    private fun buildStaticDataJson(): String {
        val staticData = StaticData()
        staticData.scheme = "realseedimension"
        staticData.accessToken = UserCenter.getInstance().token
        val userModel = UserCenter.getInstance().userModel
        //userInfo
        val userInfo = StaticData.UserInfo()
        // With no logged-in user model, userInfo is still attached but carries no id, name or
        // identity.
        if (userModel != null) {
            userInfo.userId = userModel.id
            userInfo.userName = userModel.name

            //identity
            val identity = StaticData.Identity()
            identity.source = UserCenter.getInstance().identity
            identity.name = UserCenter.getInstance().identityHz
            identity.nick_name = userModel.name
            identity.avatar = userModel.avatarUrl

            userInfo.identity = identity
        }
        staticData.userInfo = userInfo
        staticData.appVersion = "3.54.2"
        staticData.sysModel = Build.MODEL

        // network is only assigned while the fragment is attached, because requireContext would
        // throw otherwise. It is "WIFI" on Wi-Fi and "" on any other connection.
        if (isAdded) staticData.network =
            if (NetworkUtil.isWifiConnected(requireContext())) "WIFI" else ""

        return Gson().toJson(staticData)
    }

    private var coverUrl = ""
    // Shows a cover image that grows from the position the screen was launched from to the full
    // WebView size, then starts the progress indicator. It hides the cover and returns early when
    // offline or when no COVER_URL argument is given.
    private fun initAndShowLoading() {
        if (!NetworkUtil.isConnected(context)) {
            ivCover.isVisible = false
            return
        }
        coverUrl = arguments?.getString("COVER_URL") ?: ""
        if (coverUrl == "") {
            ivCover.isVisible = false
            return
        }
        //设置封面预览图，并计算其位置使得其位置与传入位置一致
        val offsetX = arguments?.getFloat("OFFSET_X") ?: 0f
        val offsetY = arguments?.getFloat("OFFSET_Y") ?: 0f
        // Waits for the first layout pass, because the WebView width and height used as the target
        // size are 0 until layout has run.
        webView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (arguments == null) return
                // Removing the listener right away keeps the cover setup from running again on
                // later layout passes.
                webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val w = webView.width
                val h = webView.height
                // The launching intent's source bounds are the on-screen rectangle the screen was
                // opened from. When present, the cover starts at that rectangle; otherwise it is
                // shown full size at once.
                val bd: Rect? = requireActivity().intent.sourceBounds
                val application = requireActivity().applicationContext
                if (bd != null) {
                    // For example, bounds (left 100, top 200, right 400, bottom 500) give a 300 by
                    // 300 starting cover.
                    val finalW = bd.right - bd.left
                    val finalH = bd.bottom - bd.top
                    val finalParams = FrameLayout.LayoutParams(finalW, finalH)
                    finalParams.setMargins(bd.left, bd.top, bd.right, bd.bottom)
                    ivCover.layoutParams = finalParams
                    // MATRIX scale type makes the view honour the imageMatrix that onResourceReady
                    // sets. The bitmap is loaded with the application context and sized to the
                    // starting rectangle.
                    ivCover.scaleType = ImageView.ScaleType.MATRIX
                    //卡片方式先加载封面
                    Glide.with(application).asBitmap().load(coverUrl)
                        .apply(
                            RequestOptions.bitmapTransform(
                                GlideTransFormation(
                                    finalW,
                                    finalH,
                                    coverUrl
                                )
                            )
                        )
                        .into(object : CustomTarget<Bitmap>(finalW, finalH) {
                            // Shifts the bitmap left and up by the OFFSET_X and OFFSET_Y
                            // arguments. For example, offsets 20 and 40 draw the image with its
                            // point (20, 40) at the view's top-left corner.
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                            ) {
                                //按传入的偏移量摆放封面
                                val matrix = Matrix()
                                matrix.setTranslate(-offsetX, -offsetY)
                                // Null-checked calls, because the load can finish after the
                                // fragment's view is gone.
                                ivCover?.imageMatrix = matrix
                                ivCover?.setImageBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                    // Posted so the starting layout params are applied first. The transition then
                    // animates from the card rectangle to the full w by h size.
                    ivCover.post {
                        //全屏，过度动画
                        val params = FrameLayout.LayoutParams(w, h)
                        // Below Lollipop this block is skipped, and the cover keeps its starting
                        // rectangle.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val change = ChangeImageTransform()
                            val bounds = AutoTransition()
                            change.setDuration(500)
                            bounds.setDuration(500)
                            val transitionSet = TransitionSet()
                            transitionSet.addTransition(bounds)
                            transitionSet.addTransition(change)
                            transitionSet.addListener(object : Transition.TransitionListener {
                                override fun onTransitionStart(transition: Transition) {}
                                override fun onTransitionEnd(transition: Transition) {

                                }

                                override fun onTransitionCancel(transition: Transition) {}
                                override fun onTransitionPause(transition: Transition) {}
                                override fun onTransitionResume(transition: Transition) {}
                            })
                            // beginDelayedTransition captures the current state. The layout-param
                            // and scale-type changes made right after it are animated over 500 ms,
                            // both by the bounds change and by the image transform.
                            TransitionManager.beginDelayedTransition(container_layout, transitionSet)
                            ivCover.layoutParams = params
                            ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }
                } else {
                    //传统方式
                    val params = FrameLayout.LayoutParams(w, h)
                    // Fallback path: the cover is placed full size with CENTER_CROP and no
                    // animation.
                    ivCover.layoutParams = params
                    ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
                    Glide.with(requireActivity()).load(coverUrl).into(ivCover)
                }
                // Runs on both paths, after the cover has been set up.
                circleProgressGroup.showLoading()
            }
        })
    }

    // Loads a URL and decides whether to attach session data. Allowed domains get the staticData
    // cookie and the referrer headers, while other URLs load plain. Third-party cookies are
    // accepted after the load call on Lollipop and later; older systems only turn on cookies in
    // general.
    fun loadUrlWithCookies(url: String) {
        if (DomainCheckUtil.isAllowedDomain(url)) {
            // The cookie is set only when the not_set_cookie argument is explicitly false or
            // missing. If arguments is null, the comparison with false fails, so no cookie is set.
            if (arguments?.getBoolean(
                    "not_set_cookie",
                    false
                ) == false
            ) JsCookieHelper.setCookies(url, buildCookieString(), false)
            webView.loadUrl(url, JsCookieHelper.getReferrerHeaders())
        } else {
            webView.loadUrl(url)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(webView, true)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
        }
    }

    // Starts capture for a project with status and local checks on. Orientation is 1 when the
    // debug orientation switch is on and 2 otherwise, and the region flag is set when the
    // configured region equals "ali". Errors are only logged.
    internal fun openProject(projectId: String, loadingDialog: CommonLoadingDialog1) {
        RsCapture.openShoot(
            ShootConfig.Builder()
                .projectId(projectId)
                .checkStatus(true)
                .checkLocal(true)
                .orientation(if (Debug.isGaloisOrientationSwitchEnabled()) 1 else 2)
                .sectionEnable(Debug.isAlwaysDisabled())
                .setIsAli(NetWorkAddressConfig.getRegion() == "ali")
                .setCanCaptureByDifferentGalois(true)
                .build(),
            object : ProjectShootResult() {
                override fun onError(projectId: String, canRetry: Boolean, exception: CaptureException) {
                    RsLog.logDefault("openShoot projectId = $projectId")
                }
            }
        )
    }


    // Configures the WebView once per view creation, before any URL is loaded in
    // onActivityCreated. It sets the navigation client, the permission and file chooser handling,
    // the settings, and the JavaScript bridge object.
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setUpWebView() {
        val webView: WebView = this.webView
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // The client handles TLS failures, records the page URL that getStaticData checks, and
        // hands non-web schemes to other apps.
        webView.webViewClient = object : WebViewClient() {
            // Shows a dialog whose two buttons both call handler.cancel, so the load is cancelled
            // either way. No dialog is shown when the context is missing or the activity is
            // already destroyed.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError?) {
                if (webView.context == null) {
                    return
                }
                val activity = activity
                if (activity != null && activity.isDestroyed) {
                    return
                }
                val builder = AlertDialog.Builder(view.context)
                builder.setMessage(R.string.notification_error_ssl_cert_invalid)
                builder.setPositiveButton(getString(R.string.ok)) { dialog, which -> handler.cancel() }
                builder.setNegativeButton(getString(R.string.rs_cancel)) { dialog, which -> handler.cancel() }
                builder.create().show()
            }

            // currentPageUrl tracks the page being loaded, so getStaticData checks the domain of
            // the current page rather than the first URL.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                currentPageUrl = url ?: ""
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // URLs with the tel, sms, smsto, mms, mmsto and weixin schemes are opened with
                // ACTION_VIEW by another app. Returning true stops the WebView from trying to load
                // them itself.
                val url = request?.url?.toString()
                return if (url != null && (url.startsWith("tel:") || url.startsWith("sms:")
                    || url.startsWith("smsto:") || url.startsWith("mms:")
                    || url.startsWith("mmsto:") || url.startsWith("weixin:"))
                ) {
                    // When no app can handle the scheme, the exception is only printed, and the
                    // navigation still counts as handled.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            // Web permission requests are denied outright unless the requesting origin's host
            // passes DomainCheckUtil.
            override fun onPermissionRequest(request: PermissionRequest) {
                RsLog.logDefault("onPermissionRequest--" + request.resources.joinToString(","))
                if (!DomainCheckUtil.isAllowedDomain(request.origin.host ?: "")) {
                    request.deny()
                    return
                }
                // Any requested resource whose name contains "AUDIO" triggers the RECORD_AUDIO
                // runtime permission first. All requested resources are then granted if that
                // permission is held, or the whole request is denied.
                if (request.resources.joinToString(",").contains("AUDIO")) {
                    this@WebViewFragment.activity?.let {
                        RsPermission
                            .getRuntime(it)
                            .setPermissions(Manifest.permission.RECORD_AUDIO)
                            .setCallback { _, _, _ ->
                                if (RsPermission.getRuntime(it).hasPermissions(Manifest.permission.RECORD_AUDIO)) {
                                    request.grant(request.resources)
                                } else {
                                    request.deny()
                                }
                            }
                            .requestPermissions()
                    }
                } else {
                    // Requests without an audio resource, such as video capture alone, are granted
                    // for allowed origins without any runtime check.
                    request.grant(request.resources)
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The callback is kept until onActivityResult sees fileChooserRequestCode.
                // Returning true tells the WebView that this fragment will deliver the result.
                this@WebViewFragment.filePathCallback = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    fileChooserRequestCode
                )
                return true
            }
        }
        // Media playback needs a user gesture, and the user agent is extended with the platform
        // tag and OS release, for example "...base agent/Cydetec/android_cyclops/lansaren/13".
        webView.settings.mediaPlaybackRequiresUserGesture = true
        webView.settings.userAgentString =
            webView.settings.userAgentString + "/Cydetec/" + platformName + "/lansaren" + "/" + Build.VERSION.RELEASE

        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        //设置此方法可在WebView中访问通过 "file:", "file:///android_asset/" 或 "file:///android_res/" URL scheme访问本地文件。 默认是允许访问的。
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.builtInZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.loadsImagesAutomatically = true
        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images,
        // instead of blocking all mixed content.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Removes JavaScript interfaces that older system WebViews register on their own. The try
        // block keeps a failure here from stopping the setup.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        WebView.setWebContentsDebuggingEnabled(true)


        // The bridge object is exposed to page JavaScript as HybridBridgeLJ. Its callback methods
        // are invoked from page calls, and they send replies back through callJsCallback.
        webView.addJavascriptInterface(HybridBridge(object : BaseJsBridgeCallBack {
            // Both this call and callAndListen route to the same dispatcher. Listening behaviour,
            // such as keyboard updates, comes from the dispatcher keeping the callback name.
            override fun callAndBackFeed(url: String?, callBackName: String?) {
                callAndBackInNative(url, callBackName)
            }

            override fun callAndBackInNative(url: String?, callBackName: String?) {
                if (activity == null) return

                if (TextUtils.isEmpty(url)) return

                val uri = Uri.parse(url)
                when (uri.host) {
                    "common" -> when (uri.path) {
                        "/getBangsHeight" -> {
                            // Both "/getBangsHeight" and "/statusBarHeight" reply with the status
                            // bar height as a plain number string.
                            val height = StatusUtil.getStatusBarHeight(activity)
                            if (callBackName != null) {
                                callJsCallback(callBackName, height.toString())
                            }
                        }

                        "/statusBarHeight" -> {
                            val height = StatusUtil.getStatusBarHeight(activity)
                            if (callBackName != null) {
                                callJsCallback(callBackName, height.toString())
                            }
                        }

                        "/getKeyboardHeight" -> {
                            if (callBackName != null) {
                                // keyboardHeight starts at -1 and is only updated when the
                                // keyboard is shown. So this replies -1 before the first show, and
                                // the last shown height after a hide.
                                callJsCallback(callBackName, keyboardHeight.toString())
                            }
                        }

                        "/listenKeyboardHeight" -> {
                            // Only one listener is kept, so a new call replaces the old callback
                            // name. The current height is sent at once, and onKeyboardShown and
                            // onKeyboardHidden push every later change.
                            keyboardCallback = callBackName
                            keyboardCallback?.let {
                                callJsCallback(it, keyboardHeightPx.toString())
                            }
                        }

                        "/activeAndShare" -> {
                            // The params query value is parsed as JSON into an
                            // ActiveAndShareEntity. A null entity is logged and ignored by
                            // activeAndShare.
                            postWrapped {
                                val entity = JsonUtil.fromJson(
                                    uri.getQueryParameter("params"),
                                    ActiveAndShareEntity::class.java
                                )
                                activeAndShare(entity, callBackName)
                            }
                        }

                        "/closeWebView" -> {
                            // The reply "1" is queued before the activity finishes, so the page
                            // gets its callback before the screen closes.
                            if (callBackName != null) {
                                callJsCallback(callBackName, "1")
                            }
                            finishActivity()
                        }

                        "/detectMicro" -> if (callBackName != null) {
                            // Always replies "true"; no microphone check is made here.
                            callJsCallback(callBackName, "true");
                        }

                        "/actionShare" -> {
                            val baseShareEntity =
                                JsonUtil.fromJson(
                                    uri.getQueryParameter("sharePublicEntity"),
                                    BaseShareEntity::class.java
                                )
                            share(baseShareEntity)
                        }

                        "/setTopBarTitle" -> {
                            // A missing title parameter leaves the current title unchanged.
                            val title = uri.getQueryParameter("title")
                            if (title != null) {
                                tv_title.text = title
                            }
                        }

                        "/closeLoading" -> {
                            container_layout.isVisible = false
                        }
                    }

                    "permission" -> {
                        // Both permission and download need a params value and a bridge service.
                        // Without either, the page gets "{status:0}".
                        val params = uri.getQueryParameter("params")
                        if (params != null && flutterBridgeService != null) {
                            when (uri.path) {
                                "/check" -> {
                                    // The service calls run in a coroutine. A null result or a
                                    // missing callback name sends no reply.
                                    launchCoroutine {
                                        val permissionStatus =
                                            flutterBridgeService?.checkPermission(params)
                                        if (callBackName != null && permissionStatus != null) {
                                            callJsCallback(callBackName, permissionStatus)
                                        }
                                    }
                                }
                            }
                        } else {
                            if (callBackName != null) {
                                callJsCallback(callBackName, "{status:0}")
                            }
                        }
                    }

                    "download" -> {
                        val params = uri.getQueryParameter("params")
                        // Each download path passes params to the service method of the same name
                        // and forwards its string result unchanged as the callback argument.
                        if (params != null && flutterBridgeService != null) {
                            when (uri.path) {
                                "/startDownload" -> {
                                    launchCoroutine {
                                        val taskInfo =
                                            flutterBridgeService?.startDownload(params)
                                        if (callBackName != null && taskInfo != null) {
                                            callJsCallback(callBackName, taskInfo)
                                        }
                                    }
                                }

                                "/queryCategorysInfo" -> {
                                    launchCoroutine {
                                        val categorysInfo =
                                            flutterBridgeService
                                                ?.queryCategorysInfo(params)
                                        if (callBackName != null && categorysInfo != null) {
                                            callJsCallback(callBackName, categorysInfo)
                                        }
                                    }
                                }

                                "/queryEntitysInfo" -> {
                                    launchCoroutine {
                                        val entitysInfo =
                                            flutterBridgeService?.queryEntitysInfo(
                                                params
                                            )
                                        if (callBackName != null && entitysInfo != null) {
                                            callJsCallback(callBackName, entitysInfo)
                                        }
                                    }
                                }

                                "/endDownload" -> {
                                    launchCoroutine {
                                        val endDownloadStatus =
                                            flutterBridgeService?.endDownload(params)
                                        if (callBackName != null && endDownloadStatus != null) {
                                            callJsCallback(callBackName, endDownloadStatus)
                                        }
                                    }
                                }
                            }
                        } else {
                            if (callBackName != null) {
                                callJsCallback(callBackName, "{status:0}")
                            }
                        }
                    }

                    "openImagePikcer" -> {
                        // Shows a permission explanation dialog first. Only the gain callback
                        // opens the picker, and the denied callback replies "{status:0}".
                        if (context == null) return
                        // The picker gets the whole bridge URI and the callback name. It returns
                        // them in its result intent, where onActivityResult reads backResult and
                        // functionName.
                        val gainBlock: () -> Unit = {
                            val intent = Intent(Intent.ACTION_VIEW, uri, requireContext(), ImagePickerActivity::class.java)
                            intent.putExtra("uri", uri.toString())
                            intent.putExtra("functionName", callBackName)
                            startActivityForResult(intent, pickBackRequestCode)
                        }
                        val deniedBlock: () -> Unit = {
                            callBackName?.let { callJsCallback(it, "{status:0}") }
                        }

                        val picPermissionList = ArrayList<PermissionModel>()
                        // Android 13 and later use READ_MEDIA_IMAGES, while earlier versions use
                        // WRITE_EXTERNAL_STORAGE. The model is built with whether that permission
                        // is already held.
                        val storagePermission =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                Manifest.permission.READ_MEDIA_IMAGES
                            } else {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }
                        val storagePic = PermissionModel(
                            storagePermission,
                            R.drawable.rs_icon_permission_storage,
                            getString(R.string.rs_text_permission_open_title_storage),
                            "开启后可使用文件上传功能",
                            "为了上传照片及音视频文件，需要存储权限",
                            "开启后可使用文件上传功能",
                            RsPermission.getRuntime(requireActivity())
                                .hasPermissions(storagePermission)
                        )
                        picPermissionList.add(storagePic)

                        PermissionDialog(requireContext())
                            .setTitle("热点标签权限使用说明")
                            .setDesc(
                                "开启以下权限确保热点标签功能可以正常使用"
                            )
                            .addPermissions(picPermissionList)
                            .setGainCallback { gainBlock() }
                            .setDeniedCallback { deniedBlock() }
                            .showDialog()
                    }

                    "openWallet" ->{
                        // The data query value is parsed into PayData, and only its orderId is
                        // passed to the wallet.
                        val data = uri.getQueryParameter("data")
                        val result = data?.fromJson(PayData::class.java)
                        // A missing or unparsable data value shows a toast and returns, and no
                        // callback is sent to the page.
                        if(result == null){
                            ToastUtil.showShortMessage("支付失败")
                            return
                        }
                        RsPayManager.openWallet(requireActivity(),result.orderId)
                    }



                    "rsvr" -> when (uri.path) {
                        "/location" -> {
                            // data is attached to result before it is filled. The JSONObject keeps
                            // the same object, so the later lng and lat puts appear in the reply.
                            val result = JSONObject()
                            val data = JSONObject()
                            result.put("data", data)
                            // Asks for fine and coarse location. The reply code is 1 if any
                            // permission is denied, 0 with coordinates on success, or 2 with zero
                            // coordinates when no last known location exists.
                            val requestOptions = LjPermissionUtil.with(activity)
                                .setPermissions(
                                    listOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    )
                                )
                            // A null denied list counts as none denied, because the size falls
                            // back to 0 before the comparison.
                            requestOptions.setCallBack { granted, deniedPermissions ->
                                if (deniedPermissions?.size ?: 0 > 0) {
                                    result.put("code", 1)
                                    result.put("msg", "no permission")
                                } else {
                                    // Success reply example:
                                    // {"data":{"lng":116.4,"lat":39.9},"code":0,"msg":"success"}.
                                    val location = DeviceUtil.getLastKnownLocation()
                                    if (location != null) {
                                        result.put("code", 0)
                                        result.put("msg", "success")
                                        data.put("lng", location.longitude)
                                        data.put("lat", location.latitude)
                                    } else {
                                        result.put("code", 2)
                                        result.put("msg", "invalid coordinate")
                                        data.put("lng", 0)
                                        data.put("lat", 0)
                                    }
                                }
                                if (callBackName != null) {
                                    callJsCallback(callBackName, result.toString())
                                }
                            }.requestPermissions()
                        }

                        "/gotoCapture" -> {
                            // Without a login token the request is dropped quietly, with no dialog
                            // and no callback.
                            if (TextUtils.isEmpty(UserCenter.getInstance().token)) {
                                return
                            }
                            val projectId = uri.getQueryParameter("projectId") ?: ""
                            // The loading dialog is shown before the project lookup and cannot be
                            // cancelled by the user.
                            val loadingDialog = CommonLoadingDialog1(requireContext())
                            loadingDialog.setDesc(getString(R.string.pan_loading)).showDialog()
                            loadingDialog.setDialogCancelable(false)
                            // The incoming id is mapped only to look up the model, and openProject
                            // always receives the original projectId.
                            val mappedProjectId =
                                ProjectDataManager.getMappedProjectId(projectId)
                            ProjectDataManager
                                .getProjectModel(mappedProjectId)?.let { projectModel ->
                                    when (projectModel.deviceType) {
                                        // Each device type builds its own list of permissions to
                                        // explain. Capture starts only from the dialog's gain
                                        // callback, and a denial does nothing further here.
                                        DeviceType.POINCARE, DeviceType.OSCCAMERA, DeviceType.GALOIS -> {
                                            val permissions: MutableList<PermissionModel> =
                                                ArrayList()
                                            val locationPic = PermissionModel(
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                R.drawable.icon_permission_location,
                                                getString(R.string.rs_text_permission_open_title_location),
                                                getString(R.string.rs_text_permission_use_title_location),
                                                getString(R.string.rs_text_permission_use_desc_location),
                                                getString(R.string.rs_text_permission_deny_location_shoot),
                                                RsPermission
                                                    .getRuntime(requireActivity())
                                                    .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                                            )
                                            permissions.add(locationPic)
                                            //拍摄需要附近的wifi权限
                                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.S_V2) {
                                                // Added only on SDK versions above S_V2, that is
                                                // Android 13 and later.
                                                val nearbyDevice = PermissionModel(
                                                    Manifest.permission.NEARBY_WIFI_DEVICES,
                                                    R.drawable.icon_permission_find,
                                                    getString(R.string.rs_text_permission_open_title_nearby),
                                                    getString(R.string.rs_text_permission_use_title_nearby),
                                                    getString(R.string.rs_text_permission_use_desc_nearby),
                                                    getString(R.string.rs_text_permission_deny_nearby_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)
                                                )
                                                permissions.add(nearbyDevice)
                                            }
                                            // Storage write permission is listed only below
                                            // Android 11, for every device type here.
                                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                                                val storagePic = PermissionModel(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    R.drawable.rs_icon_permission_storage,
                                                    getString(R.string.rs_text_permission_open_title_storage),
                                                    getString(R.string.rs_text_permission_use_title_storage),
                                                    getString(R.string.rs_text_permission_use_desc_storage),
                                                    getString(R.string.rs_text_permission_deny_storage_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                )
                                                permissions.add(storagePic)
                                            }
                                            // The permission dialog shows each model with whether
                                            // it is already granted. The gain callback then starts
                                            // capture with the original id.
                                            PermissionDialog(requireContext())
                                                .setTitle(getString(R.string.rs_text_capture_in_lansaren))
                                                .setDesc(getString(R.string.rs_text_permission_open_tip_shoot))
                                                .addPermissions(permissions)
                                                .setGainCallback {
                                                    openProject(projectId, loadingDialog)
                                                }
                                                .setDeniedCallback { }
                                                .showDialog()
                                        }

                                        // These devices need camera and location, plus Bluetooth
                                        // scan and connect on SDK versions above R, that is
                                        // Android 12 and later.
                                        DeviceType.PAN -> {
                                            val permissions: MutableList<PermissionModel> =
                                                ArrayList()
                                            val cameraPic = PermissionModel(
                                                Manifest.permission.CAMERA,
                                                R.drawable.rs_icon_permission_camera,
                                                getString(R.string.rs_text_permission_open_title_camera),
                                                getString(R.string.rs_text_permission_use_title_camera),
                                                getString(R.string.rs_text_permission_use_desc_camera),
                                                getString(R.string.rs_text_permission_deny_camera_shoot),
                                                RsPermission
                                                    .getRuntime(requireActivity())
                                                    .hasPermissions(Manifest.permission.CAMERA)
                                            )
                                            permissions.add(cameraPic)
                                            val locationPic = PermissionModel(
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                R.drawable.icon_permission_location,
                                                getString(R.string.rs_text_permission_open_title_location),
                                                getString(R.string.rs_text_permission_use_title_location),
                                                getString(R.string.rs_text_permission_use_desc_location),
                                                getString(R.string.rs_text_permission_deny_location_shoot),
                                                RsPermission
                                                    .getRuntime(requireActivity())
                                                    .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                                            )
                                            permissions.add(locationPic)
                                            //拍摄需要蓝牙权限
                                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                                                val bscanPic = PermissionModel(
                                                    Manifest.permission.BLUETOOTH_SCAN,
                                                    R.drawable.icon_permission_find,
                                                    getString(R.string.rs_text_permission_open_title_bluescan),
                                                    getString(R.string.rs_text_permission_use_title_bluescan),
                                                    getString(R.string.rs_text_permission_use_desc_bluescan),
                                                    getString(R.string.rs_text_permission_deny_bluescan_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.BLUETOOTH_SCAN)
                                                )
                                                val blueConnectPic = PermissionModel(
                                                    Manifest.permission.BLUETOOTH_CONNECT,
                                                    R.drawable.icon_permission_bluetooth,
                                                    getString(R.string.rs_text_permission_open_title_blueconnect),
                                                    getString(R.string.rs_text_permission_use_title_blueconnect),
                                                    getString(R.string.rs_text_permission_use_desc_blueconnect),
                                                    getString(R.string.rs_text_permission_deny_blueconnect_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.BLUETOOTH_CONNECT)
                                                )
                                                permissions.add(bscanPic)
                                                permissions.add(blueConnectPic)
                                            }
                                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                                                val storagePic = PermissionModel(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    R.drawable.rs_icon_permission_storage,
                                                    getString(R.string.rs_text_permission_open_title_storage),
                                                    getString(R.string.rs_text_permission_use_title_storage),
                                                    getString(R.string.rs_text_permission_use_desc_storage),
                                                    getString(R.string.rs_text_permission_deny_storage_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                )
                                                permissions.add(storagePic)
                                            }

                                            PermissionDialog(requireContext())
                                                .setTitle(getString(R.string.rs_text_capture_in_lansaren))
                                                .setDesc(getString(R.string.rs_text_permission_open_tip_shoot))
                                                .addPermissions(permissions)
                                                .setGainCallback {
                                                    openProject(projectId, loadingDialog)
                                                }
                                                .setDeniedCallback { }
                                                .showDialog()
                                        }

                                        DeviceType.PHONE -> {
                                            // Capture is refused with a toast when the phone lacks
                                            // the needed sensor, and no permission dialog is
                                            // shown.
                                            if (!DeviceVModel.isPhoneSensorEnabled()) {
                                                ToastUtil.showShortMessage(
                                                    RsBase.getApplication().getString(
                                                        R.string.rs_text_phone_no_sensor
                                                    )
                                                )
                                            } else {
                                                val permissions: MutableList<PermissionModel> =
                                                    ArrayList()
                                                val cameraPic = PermissionModel(
                                                    Manifest.permission.CAMERA,
                                                    R.drawable.rs_icon_permission_camera,
                                                    getString(R.string.rs_text_permission_open_title_camera),
                                                    getString(R.string.rs_text_permission_use_title_camera),
                                                    getString(R.string.rs_text_permission_use_desc_camera),
                                                    getString(R.string.rs_text_permission_deny_camera_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.CAMERA)
                                                )
                                                permissions.add(cameraPic)
                                                val locationPic = PermissionModel(
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    R.drawable.icon_permission_location,
                                                    getString(R.string.rs_text_permission_open_title_location),
                                                    getString(R.string.rs_text_permission_use_title_location),
                                                    getString(R.string.rs_text_permission_use_desc_location),
                                                    getString(R.string.rs_text_permission_deny_location_shoot),
                                                    RsPermission
                                                        .getRuntime(requireActivity())
                                                        .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                                                )
                                                permissions.add(locationPic)

                                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                                                    val storagePic = PermissionModel(
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        R.drawable.rs_icon_permission_storage,
                                                        getString(R.string.rs_text_permission_open_title_storage),
                                                        getString(R.string.rs_text_permission_use_title_storage),
                                                        getString(R.string.rs_text_permission_use_desc_storage),
                                                        getString(R.string.rs_text_permission_deny_storage_shoot),
                                                        RsPermission
                                                            .getRuntime(requireActivity())
                                                            .hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    )
                                                    permissions.add(storagePic)
                                                }
                                                //打开权限框
                                                PermissionDialog(requireContext())
                                                    .setTitle(getString(R.string.rs_text_capture_in_lansaren))
                                                    .setDesc(getString(R.string.rs_text_permission_open_tip_shoot))
                                                    .addPermissions(permissions)
                                                    .setGainCallback {
                                                        openProject(projectId, loadingDialog)
                                                    }
                                                    .setDeniedCallback { }
                                                    .showDialog()
                                            }
                                        }

                                        else -> {}
                                    }
                                } ?: kotlin.run {
                                // When getProjectModel returns null, capture starts at once
                                // without a permission dialog. Device types not listed above do
                                // nothing.
                                openProject(projectId, loadingDialog = loadingDialog)
                            }
                        }
                    }
                }
            }

            // Shares the dispatcher with callAndBackFeed. Only "/listenKeyboardHeight" keeps the
            // callback for later pushes.
            override fun callAndListen(url: String?, callBackName: String?) {
                callAndBackInNative(url, callBackName)
            }

            // Handles two loading-state commands from the page, then sends any URL, including
            // those commands, to RsRouter while the fragment is attached. Empty URLs, URLs without
            // a host, and a detached context return early.
            override fun openUrl(url: String?) {
                if (TextUtils.isEmpty(url)) {
                    return
                }
                val uri = Uri.parse(url)
                if (uri == null || uri.host == null || context == null) {
                    return
                }
                when (uri.host){
                    "common" -> when (uri.path) {
                        "/loadProgress" -> {
                            // A missing or non-integer progress value shows 0. For example, "42"
                            // shows 42, while "4.2" fails to parse and leaves 0.
                            val progress = uri.getQueryParameter("progress")?:"0"
                            var int = 0
                            try {
                                int = progress.toInt()
                            } catch (e: Exception){
                                e.printStackTrace()
                            }
                            circleProgressGroup.setProgress(int)
                        }
                        "/closeLoading" -> {
                            container_layout.isVisible = false
                        }
                    }
                }
                if (!isAdded) {
                    return
                }
                // The double bang holds because empty or null URLs returned at the start.
                RsRouter.build(url!!).navigate(requireContext())
            }

            // Maps the page's share entity onto a ProjectModel for ShareHelper. headImageUrl fills
            // the title and mini-program pictures, and it also fills the share picture when
            // sharePictureUrl is null.
            override fun share(entity: BaseShareEntity?) {
                if (null == entity) return
                if (activity == null) return

                val projectModel = ProjectModel()
                projectModel.projectName = entity.title.toString()
                if (entity.sharePictureUrl != null) {
                    projectModel.sharePictureUrl = entity.sharePictureUrl.toString()
                } else {
                    projectModel.sharePictureUrl = entity.headImageUrl.toString()
                }
                projectModel.titlePictureUrl= entity.headImageUrl.toString()
                projectModel.shareMiniProgramPictureUrl= entity.headImageUrl.toString()
                projectModel.vrUrl = entity.requestUrl.toString()
                projectModel.shareDescription = entity.articleDescription.toString()

                // A null list of share items is passed as an empty list.
                ShareHelper.shareProject(
                    requireActivity(),
                    projectModel,
                    "webview",
                    entity.shareItems ?: emptyList(),
                    ShareHelper.ShareFrom.TOGETHER
                )
            }

            override fun getStaticData(): String {
                // Session data is given only to pages whose current host passes DomainCheckUtil.
                // Any other page gets an empty string.
                if (!DomainCheckUtil.isAllowedDomain(Uri.parse(currentPageUrl).host ?: "")) return ""
                return buildStaticDataJson()
            }

            // Pushes the same domain-checked JSON to a named callback, for pages that ask for data
            // instead of reading a return value.
            override fun onStaticData(callbackName: String?) {
                if (callbackName != null) {
                    callJsCallback(callbackName, getStaticData())
                }
            }

            // The url argument is ignored; the screen just closes.
            override fun closeWeb(url: String?) {
                finishActivity()
            }
        }), "HybridBridgeLJ")
    }

    // In full screen the back icon, the close icon and the title are hidden. Back goes through the
    // activity's back handling, while close finishes the activity directly. If neither icon exists
    // in the layout, the title's visibility is left alone.
    private fun setUpTitleBar(fullScreen: Boolean) {
        findViewByIdNullable<ImageView>(com.calroto.android.R.id.iv_back)?.let {
            it.isVisible = !fullScreen
            tv_title.isVisible = !fullScreen
            it.setOnClickListener { requireActivity().onBackPressed() }
        }
        findViewByIdNullable<ImageView>(com.calroto.android.R.id.iv_close)?.let {
            it.isVisible = !fullScreen
            tv_title.isVisible = !fullScreen
            it.setOnClickListener { finishActivity() }
        }
    }

    // Name of the page function registered through "/listenKeyboardHeight". It is null until the
    // page registers one.
    private var keyboardCallback: String? = null
    // Last shown keyboard height, kept after the keyboard hides. -1 means it has never been shown.
    private var keyboardHeight = -1

    // Pushes "0" to the registered listener. keyboardHeight keeps the old value, so
    // "/getKeyboardHeight" still reports the last shown height.
    override fun onKeyboardHidden() {
        RsLog.logDefault("onSoftKeyboardClosed")
        keyboardHeightPx = 0
        keyboardCallback?.let {
            callJsCallback(it, 0.toString())
        }
    }

    // Updates both height fields and pushes the new height, so "/getKeyboardHeight" and the
    // listener agree while the keyboard is open.
    override fun onKeyboardShown(keyboardHeightInPx: Int) {
        keyboardHeight = keyboardHeightInPx
        RsLog.logDefault("onSoftKeyboardOpened keyboardHeightInPx = $keyboardHeightInPx")
        keyboardHeightPx = keyboardHeightInPx
        keyboardCallback?.let {
            callJsCallback(it, keyboardHeightInPx.toString())
        }
    }

    // Runs after onViewCreated, so the WebView clients and the bridge are already in place before
    // the first load. The title bar is set before the URL loads, and the cover animation is set up
    // last.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            setUpTitleBar(it.getBoolean("full_screen"))

        }
        arguments?.let {
            // Without a key_url argument nothing is loaded, but the title and the cover are still
            // set up.
            val url = it.getString("key_url")
            url?.let { url1 -> loadUrlWithCookies(url1) }
        }
        arguments?.let {
            val title = it.getString("title")
            title?.let { t ->
                tv_title.text = t
            }
        }
        initAndShowLoading()
    }

    // Forwards picker results to the page and answers pending file chooser requests. Codes that
    // belong to neither are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns the callback name it was given with its result. Both values must be
        // present for the page to be called.
        if (requestCode == pickBackRequestCode) {
            val backResult = data?.getStringExtra("backResult")
            val functionName = data?.getStringExtra("functionName")
            RsLog.logMediaPicker("onPickBack $backResult")
            if (functionName != null && backResult != null) {
                callJsCallback(functionName, "" + backResult)
            }
            return
        }
        // If no chooser request is pending, the result is ignored.
        if (requestCode != fileChooserRequestCode || filePathCallback == null) {
            return
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            // The WebView must always get an answer, even null on cancel. Otherwise it will not
            // open another chooser. Clearing the field afterwards marks the request as done.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            return
        }
        // Only the single URI in the intent's data is returned to the page.
        val receiveValue = arrayOf(Uri.parse(data.dataString))
        filePathCallback?.onReceiveValue(receiveValue)
        filePathCallback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes this fragment from the watcher created in onViewCreated, so keyboard events stop
        // once the view is gone.
        keyboardWatcher?.removeListener(this@WebViewFragment)
    }

    // The order matters: setUpWebView must run here before onActivityCreated loads the URL. The
    // keyboard watcher and the bridge service are created once per view.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivBack).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finishActivity()
            }
        })
        setUpWebView()


        keyboardWatcher = SoftKeyboardStateWatcher(view, requireContext()).apply {
            addListener(this@WebViewFragment)
        }
        // Looks up the bridge service by engine id. If none is found, it stays null, and
        // permission and download calls reply "{status:0}".
        flutterBridgeService = RsFlutterJSBridgeService.fromEngineId("mainEngine")
    }


    // Opens the active-and-share flow only while a context exists. The flow's result is passed
    // back to the named page function.
    internal fun activeAndShare(activeAndShareEntity: ActiveAndShareEntity?, functionName: String?) {
        if (null == activeAndShareEntity) {
            RsLog.logDefault("activeAndShare activeAndShareEntity = null")
            return
        }
        context?.let {
            ShareHelper.toActiveAndShare(
                it,
                ShareHelper.ShareFrom.EDIT,
                activeAndShareEntity
            ) {
                // Here, it refers to the share flow's result, not the context from the outer let.
                functionName?.let { name -> callJsCallback(name, it.toString()) }
            }
        }
    }

    // The single path for sending data back to the page. The call is posted to the WebView, so it
    // can be made from the bridge's thread, and nothing happens when the WebView is null.
    internal fun callJsCallback(callBackName: String, json: String) {
        webView?.let {
            it.post {
                // 转义反斜杠、单引号和换行，避免数据跳出 JS 字符串
                val escaped = json.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                // Backslashes are escaped first so the escapes added after them are not doubled.
                // For example, a'b becomes a\'b and c:\d becomes c:\\d, giving
                // javascript:fn('a\'b').
                webView?.loadUrl(
                    "javascript:$callBackName('$escaped')"
                )
            }
        }
    }

}
