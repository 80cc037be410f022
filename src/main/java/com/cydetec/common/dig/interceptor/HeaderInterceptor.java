/*
 * OkHttp interceptor that adds a Cookie header built from a DigParams to every outgoing request.
 * When the request has no User-Agent, it also adds one generated here. The DigParams comes from
 * the request tag or from the field set through setDigParams. The user agent comes from that
 * DigParams or, failing that, from device build fields plus the app version name read through
 * ContextHolder's application context. The changed request goes on through chain.proceed, so the
 * response is whatever the rest of the chain returns.
 */
package com.cydetec.common.dig.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cydetec.common.dig.DigParams;
import com.cydetec.common.utils.ContextHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 通过interceptor自动添加user-agent以及cookie等公共字段
 */
public class HeaderInterceptor implements Interceptor {
    private static final String USERAGENT = "User-Agent";
    private static final String COOKiE = "Cookie";
    /**
     * Cookie names, in the order getCookieString joins them.
     */
    private static final String UDID = "cydetec_udid";
    private static final String TOKEN = "cydetec_token";
    private static final String SSID = "cydetec_ssid";
    private static final String UUID = "cydetec_uuid";

    /**
     * Fallback used only for requests without a DigParams tag. It may stay null, and then the
     * Cookie value is empty and the device-derived user agent is used.
     */
    private DigParams mDigParams;


    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        String userAgentValue;
        Request request = chain.request();
        // The DigParams tagged on the request wins over the one set on this interceptor.
        DigParams digParams = request.tag(DigParams.class);
        if (digParams == null) {
            digParams = mDigParams;
        }
        Request modifyRequest;
        Request.Builder builder = request.newBuilder();
        // An absent or empty User-Agent counts as missing. An existing one is kept untouched and
        // only the Cookie is added.
        if (TextUtils.isEmpty(request.headers().get(USERAGENT))) {
            String userAgent = null;
            // A DigParams with an empty user agent falls back to the device string, just like a
            // null DigParams.
            if (digParams == null || TextUtils.isEmpty(digParams.getUserAgent())) {
                userAgent = getUserAgent();
            } else {
                userAgent = digParams.getUserAgent();
            }
            userAgentValue = userAgent;
            // addHeader appends rather than replaces, so any Cookie header already on the request
            // stays beside this one.
            modifyRequest = builder.addHeader(USERAGENT, userAgentValue).addHeader(COOKiE, getCookieString(digParams)).build();

        } else {
            modifyRequest = builder.addHeader(COOKiE, getCookieString(digParams)).build();
        }
        return chain.proceed(modifyRequest);

    }

    public void setDigParams(DigParams digParams) {
        this.mDigParams = digParams;
    }

    /**
     * Returns "" when digParams is null. Example:
     * "cydetec_udid=u;cydetec_token=t;cydetec_ssid=s;cydetec_uuid=v", with no trailing semicolon.
     */
    private String getCookieString(DigParams digParams) {

        String cookieStr = "";
        if (digParams != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(UDID).append("=").append(digParams.getUdid()).append(";");
            stringBuilder.append(TOKEN).append("=").append(digParams.getToken()).append(";");
            stringBuilder.append(SSID).append("=").append(digParams.getSsid()).append(";");
            stringBuilder.append(UUID).append("=").append(digParams.getUuid());
            cookieStr = stringBuilder.toString();
        }
        return cookieStr;
    }

    /**
     * 获取UserAgent
     *
     * @return UserAgent
     */
    public String getUserAgent() {
        String brand = "", model = "";
        try {
            // URL encoding turns spaces into '+' and escapes other unsafe characters. If encoding
            // throws, whichever value was not yet encoded stays empty.
            brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        // Example: version 2.3.0, brand "Brand", model "Model X", release 10 gives
        // "Prirevio2.3.0;Brand Model+X; Android 10".
        StringBuilder userAgent = new StringBuilder()
                .append("Prirevio")
                .append(getAppVersion())
                .append(";")
                .append(brand)
                .append(" ")
                .append(model)
                .append("; Android ")
                .append(Build.VERSION.RELEASE);
        return userAgent.toString();
    }

    /**
     * Reads versionName of the app's own package. Any failure, including a missing context, is
     * printed and yields null.
     */
    public static String getAppVersion() {
        try {
            Context context = ContextHolder.appContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
