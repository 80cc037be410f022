/*
 * Writes the app's session cookies into the WebView CookieManager for a page URL, taking every
 * value from CookieGenerate, and also supplies an extra request header map. setCookies can widen
 * the target to the root domain. It then writes the ssid, token, udid and uuid cookies, then any
 * cookie the caller passes, and finally persists the store.
 */
package com.lansaren.dimensionplus.cookie;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;

import com.lansaren.android.base.RsBase;
import com.lansaren.dimensionplus.utils.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class JsCookieHelper {
    /**
     * js动态插入cookie
     *
     * @param url                       设置cookie的地址
     * @param dynamicallyInsertedCookie 业务方动态插入
     * @param isIncludeSubDomain        是否向顶级域名设置cookie
     */
    public static void setCookies(String url, @Nullable String dynamicallyInsertedCookie, boolean isIncludeSubDomain) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return;
        }
        CookieSyncManager cookieSyncManager = null;
        // Before Lollipop a CookieSyncManager instance must exist for cookie changes to be synced;
        // it is synced at the end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager = CookieSyncManager.createInstance(RsBase.application);
        }
        cookieManager.setAcceptCookie(true);
        // 向顶级域名设置cookie
        if (isIncludeSubDomain) {
            // The string from UrlUtil.getRootDomain gets a leading dot; when it is empty the
            // original url is kept.
            String root = UrlUtil.getRootDomain(url);
            if (!TextUtils.isEmpty(root)) {
                // 设置为 .top_level.domain，使各子域名共享同一份cookie
                url = "." + root;
            }
        }
        // Each CookieGenerate call builds a new random ssid, so every setCookies run writes a
        // fresh one.
        if (!TextUtils.isEmpty(CookieGenerate.getCydetecSsidCookieWithPath())) {
            cookieManager.setCookie(url, CookieGenerate.getCydetecSsidCookieWithPath());
        }

        if (!TextUtils.isEmpty(CookieGenerate.getCydetecTokenCookieWithPath())) {
            cookieManager.setCookie(url, CookieGenerate.getCydetecTokenCookieWithPath());
            cookieManager.setCookie(url, CookieGenerate.getLansarenTokenCookieWithPath());
        } else {
            // With no token, empty values overwrite any token cookies that an earlier login left
            // at this url and path.
            cookieManager.setCookie(url, "cydetec_token=; path=/");
            cookieManager.setCookie(url, "lansaren_token=; path=/");
        }

        if (!TextUtils.isEmpty(CookieGenerate.getCydetecUdidCookieWithPath())) {
            cookieManager.setCookie(url, CookieGenerate.getCydetecUdidCookieWithPath());
        }
        if (!TextUtils.isEmpty(CookieGenerate.getCydetecUuidCookieWithPath())) {
            cookieManager.setCookie(url, CookieGenerate.getCydetecUuidCookieWithPath());
        }
        // This is written last, so a caller cookie with the same name and path replaces one set
        // above.
        if (!TextUtils.isEmpty(dynamicallyInsertedCookie)) {
            cookieManager.setCookie(url, dynamicallyInsertedCookie);
        }
        // 强制持久化
        cookieManager.flush();
        if (cookieSyncManager != null) {
            cookieSyncManager.sync();
        }
    }

    /**
     * 返回带 X-CYDETEC-REFERER 的请求头
     */
    public static Map<String, String> getReferrerHeaders() {
        // A new map is built on each call, so a caller may add headers without affecting others.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-CYDETEC-REFERER", "1");
        return extraHeaders;
    }
}
