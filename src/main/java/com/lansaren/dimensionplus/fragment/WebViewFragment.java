/*
 * Hosts a web page inside a title-bar browser fragment and links it to native features. Loading a
 * whitelisted URL first writes a URL-encoded JSON cookie with device id, app version and token,
 * and the JsBridge handed to the base class answers page calls for user data, native actions,
 * sharing, QR codes and login checks. Results go back to the page by evaluating a named JS
 * function with one single-quoted string argument, posted to the WebView. The file chooser and the
 * login check both use startActivityForResult, and onActivityResult sorts their results by request
 * code.
 */
package com.lansaren.dimensionplus.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.torneza.ljpermission.PermissionRequest;
import com.torneza.ljpermission.PermissionUtils;
import com.cydetec.common.browser.WithTitleBarWebViewFragment;
import com.cydetec.common.browser.util.BrowserLauncher;
import com.cydetec.common.browser.util.UrlWhitelistChecker;
import com.cydetec.common.browser.JsBridgeHandler;
import com.cydetec.common.browser.model.BaseShareEntity;
import com.cydetec.common.browser.model.BrowserEvent;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.SmsLoginActivity;
import com.lansaren.dimensionplus.log.AppLogger;
import com.lansaren.dimensionplus.action.ActionExecutor;
import com.lansaren.dimensionplus.model.ProjectModel;
import com.lansaren.dimensionplus.model.StaticData;
import com.lansaren.dimensionplus.model.StaticDataBean;
import com.lansaren.dimensionplus.model.UserCenter;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.network.NetWorkHeaderConfig;
import com.lansaren.dimensionplus.uitls.AppUtils;
import com.lansaren.dimensionplus.uitls.BitmapUtils;
import com.lansaren.dimensionplus.uitls.CookieUtils;
import com.lansaren.dimensionplus.uitls.QrCodeUtils;
import com.lansaren.dimensionplus.uitls.ToastUtils;
import com.lansaren.dimensionplus.uitls.UrlUtils;
import com.lansaren.dimensionplus.view.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewFragment extends WithTitleBarWebViewFragment {

    /**
     * Request code for the image picker, kept apart from the login request code 10010 that
     * onActivityResult also handles.
     */
    private static final int REQUEST_FILE_PICKER = 10001;
    /**
     * Held from onShowFileChooser until onActivityResult delivers a value, then cleared, so the
     * page's chooser is answered once; also cleared if the picker cannot start.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * JSON of the StaticDataBean, rebuilt by initStaticData every time a cookie is built so a
     * changed token is picked up.
     */
    private String staticDataJson;

    private final static String TAG = "WebViewFragment" ;

    /**
     * Maps a request code to the JS function name waiting on it; only 10010 is ever put, and
     * entries are never removed.
     */
    private Map<Integer, String> pendingJsCallbacks;

    /**
     * Supplies the bridge object the base class exposes to page scripts.
     */
    @Override
    protected JsBridgeHandler getLegacyBridgeHandler() {
        Log.d("WebViewFragment", "getstaticData");
        return new WebViewFragment.JsBridge();
    }

    @Override
    protected void onViewInflated(View contentView) {
        setShowDivider(true);
        super.onViewInflated(contentView);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments holding "title" and "key_url".
        String string = getArguments().getString("title");
        titleView.setText(string);
        titleView.setTextColor(getResources().getColor(R.color.dark));
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.back_right_black);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setImageResource(R.mipmap.close_btn);
        // Created here, not at declaration, so onActivityResult depends on onViewInflated having
        // already run.
        pendingJsCallbacks = new HashMap<>();
    }

    @Override
    protected String getInitialUrl() {
        String string =  getArguments().getString("key_url");
        return string;
    }

    @Override
    protected void load(String url) {
        // Only whitelisted URLs get the staticData cookie and the extra headers; any other URL,
        // including null, is loaded plainly.
        if (url != null && UrlWhitelistChecker.isWhitelisted(url)) {
            // The cookie is written before loadUrl so the first request already carries it.
            CookieUtils.setCookie(url,getStaticDataCookie(),false);
            webView.loadUrl(url, CookieUtils.getHeaders());
        } else {
            webView.loadUrl(url);
        }
        // On API 21 and later third-party cookies are allowed for this WebView only; older
        // versions have no such setting, so cookies are accepted globally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    @Override
    protected void onWebViewReady() {
        // Appends a marker to the default agent, for example "<default>/Acme/android_cyclops/13"
        // on Android 13, so the page can tell it runs in this app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "/" + "Acme/android_cyclops" + "/" + Build.VERSION.RELEASE);
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        // Progress and alerts are forwarded to the fragment's own handlers so the base class
        // behaviour is kept.
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewFragment.this.onProgressChanged(view, newProgress);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return WebViewFragment.this.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // Stored before launching the picker so onActivityResult can answer this callback.
                filePathCallback = callback;
                Intent i = new Intent();
                i.setAction(Intent.ACTION_PICK);
                // Always picks from the internal image store, whatever accept types the page asked
                // for in fileChooserParams.
                i.setData(MediaStore.Images.Media.INTERNAL_CONTENT_URI);

                Log.d(TAG, "type : " + i.getType());

                try {
                    Log.d(TAG, "pick picture here");
                    startActivityForResult(i, REQUEST_FILE_PICKER);
                } catch (ActivityNotFoundException e) {
                    // Returning false tells the WebView no chooser was shown, so the callback is
                    // dropped here and not answered later.
                    filePathCallback = null;
                    return false;
                }
                // Returning true obliges a later onReceiveValue, which onActivityResult makes.
                return true;
            }
        };
    }

    /**
     * Produces a cookie such as staticData=%7B%22scheme%22%3A%22android_cyclops%22%7D; path=/ from
     * JSON like {"scheme":"android_cyclops"}; returns an empty string when the JSON is empty.
     */
    private String getStaticDataCookie() {
        initStaticData();
        if(TextUtils.isEmpty(staticDataJson)){
            return "";
        }
        String urlCode;
        try {
            urlCode = URLEncoder.encode(staticDataJson, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlCode = staticDataJson;
        }
        String cookie = "staticData=" + urlCode + "; path=/";
        return cookie;
    }



    private void initStaticData() {
        StaticDataBean staticData = buildStaticData(getActivity());
        staticDataJson = JSON.toJSONString(staticData);
    }


    /**
     * Public and static so the same bean can be built without a fragment; its scheme
     * "android_cyclops" differs from the "acmedimension" the bridge reports.
     */
    public static StaticDataBean buildStaticData(Context context) {
        StaticDataBean data = new StaticDataBean();
        data.deviceId = NetWorkHeaderConfig.getDeviceId();
        data.appVersion = AppUtils.getVersionName(context);
        data.accessToken = NetWorkHeaderConfig.getToken();
        data.scheme = "android_cyclops";
        return data;
    }

    /**
     * Posts the call so it runs on the thread that owns the WebView, which WebView methods
     * require, and skips it once the WebView is gone.
     */
    private void callJsFunction(String function, String data) {
        AppLogger.log("%s call data %s", TAG, data);
        if (webView != null) {
            webView.post(() -> evaluateJs(function,data));
        }
    }

    private void evaluateJs(String function, String data) {
        // The data is placed between single quotes as is; for function "onLogin" and data "1" this
        // loads javascript:onLogin('1').
        String jsCommand = "javascript:" + function + "('" + data + "')";
        webView.loadUrl(jsCommand);
    }


    /**
     * 保存base64 图片 到 手机相册
     * @param base64String Base64 字符串
     */
    public void saveImageToAlbum(String base64String) {
        // Returns quietly when the fragment is detached, since saving needs a context.
        if (getContext() == null) return;
        if (PermissionUtils.hasPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveBitmap(base64String);
        } else {
            PermissionRequest.with(getActivity())
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onPermissionResult(List<String> grantedList, List<String> deniedList) {
                            // The fragment may have detached while the permission dialog was
                            // showing, so the context is checked again and the permission re-read
                            // rather than taken from the lists.
                            if (getContext() == null) return;
                            if (PermissionUtils.hasPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                saveBitmap(base64String);
                            } else {
                                ToastUtils.show(getContext(),"请开启读写手机存储权限");
                            }
                        }
                    })
                    .begin();
        }
    }

    /**
     * 保存图片
     */
    private void saveBitmap(String base64String){
        Bitmap bitmap = BitmapUtils.decodeBase64(base64String);
        // Success depends on both decoding and saving in BitmapUtils; either failing shows the
        // failure toast.
        boolean isSuccess = BitmapUtils.saveToAlbum(mActivity,bitmap);
        if (isSuccess){
            ToastUtils.show(getContext(),"保存成功");
        }else {
            ToastUtils.show(getContext(),"保存失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result still falls through to the check below, but 10001 is never a key in
        // pendingJsCallbacks, so it is handled once.
        if(requestCode == REQUEST_FILE_PICKER){
            if (filePathCallback == null) {
                return;
            }
            // parseResult yields null when the user cancels, and that null is still delivered so
            // the page's chooser is released.
            Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
        // Only request codes with a stored function name lead on; the name itself is not used,
        // since onLoginResult reloads the page instead of calling it.
        if(!TextUtils.isEmpty(pendingJsCallbacks.get(requestCode))){
            webView.post(()-> onLoginResult(requestCode,resultCode));
        }
    }

    private void onLoginResult(int requestCode, int resultCode) {
        // Only a successful login reloads, so the page reads the new token; a cancelled login
        // leaves the page and its map entry as they are.
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            AppLogger.log("%s 登录成功", TAG);
            webView.reload();

        }
    }

    /**
     * Lets the host activity use the page history for its back key; true means the press was
     * consumed.
     */
    public boolean goBackIfPossible() {
        if(webView!=null){
            if(webView.canGoBack()){
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * 监听来自前端js调用
     */
    private class JsBridge implements JsBridgeHandler {

        /**
         * @return 请求到的staticData {@link StaticData}
         * 前端调用这个 拿 staticData 数据
         */
        @Override
        public String getStaticData() {
            Log.d("WebViewFragmentstaticdata2","getstaticData");
            StaticData data = new StaticData();
            // Set only when a user model exists, so a logged-out page gets JSON without userInfo,
            // as Gson leaves null fields out by default.
            data.setScheme("acmedimension");
            data.setAccessToken(UserCenter.getInstance().getToken());
            StaticData.UserInfo userInfo = new StaticData.UserInfo();
            UserModel user = UserCenter.getInstance().getUserModel();
            if (user != null) {
                userInfo.setUserId(user.getId()).setUserName(user.getName());
                data.setUserInfo(userInfo);
            }
            return new Gson().toJson(data);
        }

        /**
         * 前端调用 执行 url 对应的原生操作
         * @param actionUrl 动作 url
         */
        @Override
        public void actionWithUrlInNative(String actionUrl) {
            AppLogger.log("%s actionWithUrlInNative url %s", TAG, actionUrl);
            if (TextUtils.isEmpty(actionUrl)) {
                return;
            }
            Uri uri = Uri.parse(actionUrl);
            if (uri == null || uri.getHost() == null || getContext() == null) {
                return;

            }
            switch (uri.getHost()) {
                // Both hosts are run by ActionExecutor from the full URL; the result is only
                // logged.
                case "openVRWebview":
                    AppLogger.log("%s actionWithUrlInNative url %s result %s", TAG, actionUrl,
                            ActionExecutor.fromUrl(actionUrl).execute(getContext()));
                    break;
                case "homepage":
                    AppLogger.log("%s actionWithUrlInNative url %s result %s", TAG, actionUrl,
                            ActionExecutor.fromUrl(actionUrl).execute(getContext()));
                    break;
                case "downloadImages":
                    // The urls query value is read with UrlUtils and opened in the browser
                    // launcher.
                    String downloadUrl = UrlUtils.getQueryParameter(actionUrl, "urls");
                    BrowserLauncher.launch(getActivity(), downloadUrl,null);
                    break;
                case "common":
                    // Under "common" the path chooses the action; a missing or unknown path does
                    // nothing.
                    if(uri.getPath() == null){
                        break;
                    }
                    switch (uri.getPath()) {
                        case "/saveImageToAlbumWithBase64":
                            String base64String = uri.getQueryParameter("base64String");
                            saveImageToAlbum(base64String);
                            break;
                    }
                    break;
            }
        }

        /**
         * 分享给第三方 前端调用
         * @param share 分享的封装的实体类
         */
        @Override
        public void actionShareInNative(BaseShareEntity share) {
            AppLogger.log("%s actionShareInNative share %s", TAG, share);

            if(share == null||getActivity() == null){
                return;
            }

            // ShareDialog takes a ProjectModel, so the share fields are copied in, with requestUrl
            // becoming vr_url.
            ProjectModel projectModel = new ProjectModel();
            projectModel.setName(share.getTitle());
            projectModel.setVr_url(share.getRequestUrl());
            projectModel.setShare_description(share.getDescription());
            projectModel.setShare_picture_url(share.getHeadImageUrl());

            ShareDialog shareDialog = new ShareDialog(getActivity(),projectModel);
            shareDialog.show(webView);
        }

        /**
         * 前端通知关闭webview 这里只打日志
         */
        @Override
        public void closeWebInNative(String msg) {
            // The page is not closed; the request is only logged.
            AppLogger.log("%s closeWebInNative msg %s", TAG, msg);
        }

        /**
         * 执行操作并把结果回调给前端js
         * @param actionUrl 动作 url
         * @param funName 回调的js函数名
         */
        @Override
        public void callAndBackInNative(String actionUrl, String funName) {
            AppLogger.log("%s callAndBackInNative actionUrl %s funName %s", TAG, actionUrl, funName);
            if(getActivity() == null){
                return;
            }
            // An empty actionUrl, or a host other than "common", sends nothing back to the page.
            if(!TextUtils.isEmpty(actionUrl)){
                Uri uri = Uri.parse(actionUrl);
                if(TextUtils.equals("common",uri.getHost())){
                    if("/actionLogin".equals(uri.getPath())){//校验是否登录
                        String token = UserCenter.getInstance().getToken();
                        // A non-empty token counts as logged in and the page gets "1" at once.
                        if(!TextUtils.isEmpty(token)){
                            callJsFunction(funName,"1");
                        }else {
                            Intent intent = new Intent(getActivity(),SmsLoginActivity.class);
                            // With no function to answer, login opens and the host activity
                            // finishes, as nothing can be reported back.
                            if(TextUtils.isEmpty(funName)){
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }else {
                                // The name is stored under 10010, the same code passed to
                                // startActivityForResult, so onActivityResult finds it.
                                pendingJsCallbacks.put(10010,funName);
                                WebViewFragment.this.startActivityForResult(intent,10010);
                            }
                        }
                    }

                    // Checked separately from the login path, not as an else, though one path
                    // cannot match both.
                    if("/getQrcode".equals(uri.getPath())){//获取二维码
                        String qrUrl = uri.getQueryParameter("url");
                        String strSize = uri.getQueryParameter("size");
                        try {
                            int size = Integer.parseInt(strSize);
                            Bitmap bitmap = QrCodeUtils.createQrCode(URLDecoder.decode(qrUrl),size);
                            String base64String = BitmapUtils.encodeBase64(bitmap);
                            callJsFunction(funName,base64String);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }


    /**
     * Browser events from the base class are ignored here.
     */
    @Override
    protected void onBrowserEvent(BrowserEvent event) {

    }

}
