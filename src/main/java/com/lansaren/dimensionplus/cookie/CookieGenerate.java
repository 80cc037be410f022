/*
 * Builds the cookie strings given to web pages, each a name=value pair taken from one source: the
 * user token from UserCenter, a random UUID, or the udid and uuid from DeviceUtil. Each plain
 * getter returns null when it has no value. Each WithPath variant turns that null into an empty
 * string, or else appends "; path=/". Callers such as JsCookieHelper can then test emptiness once
 * and pass the result straight to CookieManager.
 */
package com.lansaren.dimensionplus.cookie;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lansaren.android.base.RsBase;
import com.lansaren.dimensionplus.user.UserCenter;
import com.lansaren.dimensionplus.utils.DeviceUtil;

import java.util.UUID;

public class CookieGenerate {
    /**
     * 初始化realsee_token
     */
    public static String getLansarenTokenCookie() {
        // lansaren_token and cydetec_token both read the same UserCenter token, so they are set or
        // missing together.
        String lansarenToken = UserCenter.getInstance().getToken();
        if (!TextUtils.isEmpty(lansarenToken)) {
            return "lansaren_token" + "=" + lansarenToken;
        }
        return null;
    }

    /**
     * Example: token abc gives "lansaren_token=abc; path=/", and no token gives "" rather than
     * null.
     */
    public static String getLansarenTokenCookieWithPath() {
        String cookie = getLansarenTokenCookie();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        } else {
            return cookie + "; " + "path=/";
        }
    }

    /**
     * 初始化lianjia_ssid
     */
    public static String getCydetecSsidCookie() {
        // A new random UUID is made on every call and nothing is stored, so each call returns a
        // different ssid.
        String cydetecSSID = String.valueOf(UUID.randomUUID());
        if (!TextUtils.isEmpty(cydetecSSID)) {
            return "cydetec_ssid" + "=" + cydetecSSID;
        }
        return null;
    }

    public static String getCydetecSsidCookieWithPath() {
        String cookie = getCydetecSsidCookie();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        } else {
            return cookie + "; " + "path=/";
        }
    }

    /**
     * 初始化lianjia_token
     */
    public static String getCydetecTokenCookie() {
        String cydetecToken = UserCenter.getInstance().getToken();
        if (!TextUtils.isEmpty(cydetecToken)) {
            return "cydetec_token" + "=" + cydetecToken;
        }
        return null;
    }

    public static String getCydetecTokenCookieWithPath() {
        String cookie = getCydetecTokenCookie();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        } else {
            return cookie + "; " + "path=/";
        }
    }

    /**
     * 初始化lianjia_udid，仅在未授予 READ_PHONE_STATE 权限时取值
     */
    public static String getCydetecUdidCookie() {
        // RsBase.application must be set before this runs, because the permission check uses it as
        // the context.
        if (ContextCompat.checkSelfPermission(RsBase.application, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String cydetecUdid = DeviceUtil.getUdid();
            if (!TextUtils.isEmpty(cydetecUdid)) {
                return "cydetec_udid" + "=" + cydetecUdid;
            }
            return null;
        } else {
            return null;
        }
    }

    public static String getCydetecUdidCookieWithPath() {
        String cookie = getCydetecUdidCookie();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        } else {
            return cookie + "; " + "path=/";
        }
    }

    /**
     * 初始化lianjia_uuid
     */
    public static String getCydetecUuidCookie() {
        String cydetecUuid = DeviceUtil.getUuid();
        if (!TextUtils.isEmpty(cydetecUuid)) {
            return "cydetec_uuid" + "=" + cydetecUuid;
        }
        return null;
    }

    public static String getCydetecUuidCookieWithPath() {
        String cookie = getCydetecUuidCookie();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        } else {
            return cookie + "; " + "path=/";
        }
    }
}
