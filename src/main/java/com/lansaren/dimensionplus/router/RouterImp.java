/*
 * Turns a URL string into an in-app action through a chain of dispatchers: navigate parses it,
 * routeByScheme matches the lowercased scheme, routeByHost matches the lowercased host, and
 * handleRsvrRoute matches the first path segment. Each step returns true when it handled the URL
 * and false when nothing matched. navigate logs any thrown exception and reports false. Web
 * targets open in WebViewActivity after UrlUtil.decodeFully, except bare http and https links,
 * which open as given. The only state is the URL fixed at construction.
 */
package com.lansaren.dimensionplus.router;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lansaren.android.ExtensionKt;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.utils.StringUtil;
import com.lansaren.android.utils.ToastUtil;
import com.lansaren.dimensionplus.ImageToolsKt;
import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.user.UserCenter;
import com.lansaren.dimensionplus.utils.UrlUtil;

import java.util.List;

import kotlin.Unit;

/**
 * @description 路由接口的实现
 */
public class RouterImp implements IRouter {

    public final String mUrl;
    private static final String TAG = "RouterImp";

    public RouterImp(@NonNull String url) {
        mUrl = url;
    }
    @Override
    public boolean navigate(@NonNull Context context) {
        RsLog.logDefault("%s navigation url %s", TAG, mUrl);
        try {
            Uri uri = Uri.parse(mUrl);
            return routeByScheme(context, uri);
        } catch (Exception e) {
            RsLog.logDefault(e.toString(), "%s navigation url %s", TAG, mUrl);
            return false;
        }
    }

    public final boolean routeByScheme(@NonNull Context context, @NonNull Uri uri) {
        if (uri.getScheme() == null) {
            return false;
        }
        switch (uri.getScheme().toLowerCase()) {
            case "realseedimension":
                return routeByHost(context, uri);
            case "http":
            case "https":
                WebViewActivity.startWithTitle(context, uri.toString(), "");
                return true;

            default:
                String errorMessage = "路由连接错误" + uri.toString();
        }
        return false;
    }

    public final boolean routeByHost(@NonNull Context context, Uri uri) {
        if (uri.getHost() == null) {
            return false;
        }
        switch (uri.getHost().toLowerCase()) {
            case "rsvr": //跳转到App内部页面
                return handleRsvrRoute(context, uri);
            //网页类型跳转
            case "webview":
                String webViewUrl = uri.getQueryParameter("url");
                WebViewActivity.startWebViewActivity2(context, UrlUtil.decodeFully(TextUtils.isEmpty(webViewUrl) ? uri.getQueryParameter("htmlurlstring") : webViewUrl));
                return true;
            case "openvrwebview":
                String vrWebviewUrl = uri.getQueryParameter("url");
                return openVrWebView(context, TextUtils.isEmpty(vrWebviewUrl) ? uri.getQueryParameter("htmlurlstring") : vrWebviewUrl);
            case "homepage":
                return openHomePage(context, uri);
            case "downloadimages":
                String urls = uri.getQueryParameter("urls");
                return downloadImages(context, urls);
            default:
                // Hosts that match no case above are tried by path, and these path comparisons are
                // case-sensitive, unlike the host match.
                String path = uri.getPath();
                if ("/openNoBackWebview".equals(path)) {
                    WebViewActivity.startWebViewActivity2(context, UrlUtil.decodeFully(uri.getQueryParameter("url")));
                    return true;
                }
                if ("/startvrwebview".equals(path)) {
                    // Reports true even when openVrWebView refuses an empty value and opens
                    // nothing.
                    openVrWebView(context, uri.getQueryParameter("htmlurlstring"));
                    return true;
                }

        }
        return false;
    }

    /**
     * Reports success at once; the real outcome of the save is only shown later as a toast.
     */
    public final boolean downloadImages(Context context, String urls) {
        RsLog.logDefault("downloadImages url = " + urls);
        ExtensionKt.runLoggedSafely(() -> saveImageFromUrl(context, urls));
        return true;
    }

    /**
     * A null Uri means the save failed; returning Unit lets this serve as a Kotlin callback passed
     * to postWrapped.
     */
    public static Unit showSaveResult(Uri urlTask) {
        if (urlTask == null) {
            ToastUtil.showResToast(R.string.rs_text_save_failed);
        } else {
            ToastUtil.showResToast(R.string.rs_text_save_success);
        }
        return null;
    }
    public static Unit showSaveFailed() {
        ToastUtil.showResToast(R.string.rs_text_save_failed);
        return null;
    }

    /**
     * Glide's blocking get() waits for the full-size bitmap and is rejected on the main thread.
     * Any exception, including a failed load, posts the failure toast, while a loaded image posts
     * the result of saveBitmapToUri.
     */
    public static Unit saveImageFromUrl(Context context, String url) {

        try {
            Bitmap bmp = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            if (bmp != null) {
                String[] split = url.split("/");
                String defaultFileName = System.currentTimeMillis() + ".jpg";
                String fileName = split.length > 0 ? split[ split.length - 1] : defaultFileName;
                Uri uri = ImageToolsKt.saveBitmapToUri(bmp, context, fileName, "", 90);
                ExtensionKt.postWrapped(() -> showSaveResult(uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExtensionKt.postWrapped(RouterImp::showSaveFailed);
        }
        return null;
    }

    public final boolean openVrWebView(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        WebViewActivity.startWebViewActivity2(context, UrlUtil.decodeFully(url));
        return true;
    }

    public final boolean handleRsvrRoute(@NonNull Context context, Uri uri) {
        if (uri.getPath() == null) {
            return false;
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 0) {
            return false;
        }
        switch (pathSegments.get(0)) { //首部分路径参数
            case "action":
                handleAction(context, uri);
                return true;
            case "goto":
                handleGoto(context, uri);
                return true;
        }
        return false;
    }

    /**
     * The trimmed action must match exactly; createProject only returns isCreateProjectAllowed,
     * and an empty or unknown action gives false.
     */
    public final boolean handleAction(@NonNull Context context, Uri uri) {
        String action = uri.getQueryParameter("action");
        if (StringUtil.isEmpty(action)) {
            return false;
        }
        switch (action.trim()) {
            case "user_logout":
                UserCenter.getInstance().logout();
                return true;
            case "createProject":
                return isCreateProjectAllowed();
        }
        return false;
    }

    public final boolean handleGoto(@NonNull Context context, Uri uri) {
        String page = uri.getQueryParameter("page");
        return false;
    }

    /**
     * page and createProject travel as string extras, null when absent; FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start MainActivity.
     */
    public final boolean openHomePage(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("page", uri.getQueryParameter("page"));
        intent.putExtra("createProject", uri.getQueryParameter("createProject"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public final boolean isCreateProjectAllowed() {
        return true;
    }
}
