/*
 * Ordered map of header names to single values, filled by the request builders and merged with the
 * common defaults; put skips null keys and values. getAcceptLanguage derives a default
 * Accept-Language value from the device locale and caches it for the process.
 */
package com.renrevio.walletsdk.basicnetwork.header;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Request headers of one wallet request, kept in insertion order.
 */
public class HttpHeaders {

    public LinkedHashMap<String, String> headersMap;

    /**
     * Cache for getAcceptLanguage. It is computed once per process unless the result is empty, so
     * later locale changes are not reflected.
     */
    private static String acceptLanguage;

    public HttpHeaders() {
        headersMap = new LinkedHashMap<>();
    }

    public HttpHeaders(String key, String value) {
        this();
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    /**
     * Copies every entry of the other set, overwriting the values of names already present here.
     */
    public void put(HttpHeaders headers) {
        if (headers != null && headers.headersMap != null && !headers.headersMap.isEmpty()) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    public void clear() {
        headersMap.clear();
    }

    public Set<String> getNames() {
        return headersMap.keySet();
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    /**
     * Accept-Language of the device locale, e.g. "zh-CN,zh;q=0.8".
     */
    public static String getAcceptLanguage() {
        if (TextUtils.isEmpty(acceptLanguage)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // With no country only the language is used: language en with an empty country gives
            // en. An empty result is recomputed on the next call.
            StringBuilder acceptLanguageBuilder = new StringBuilder(language);
            if (!TextUtils.isEmpty(country)) {
                acceptLanguageBuilder.append('-').append(country).append(',').append(language).append(";q=0.8");
            }
            acceptLanguage = acceptLanguageBuilder.toString();
        }
        return acceptLanguage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            sb.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }
}
