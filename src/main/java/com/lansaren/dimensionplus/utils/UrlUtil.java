/*
 * Helpers for URL strings: repeated percent-decoding, host extraction via android.net.Uri, and
 * reduction of a host to its registrable domain via okhttp's public suffix database; empty input
 * gives an empty string.
 */
package com.lansaren.dimensionplus.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

public class UrlUtil {

    // Decodes repeatedly until the value no longer changes.
    public static String decodeFully(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return "";
        } else {
            String result;
            // Two passes run before recursing: %2541 becomes %41, then A, and the recursive call
            // sees A unchanged and returns it.
            result = URLDecoder.decode(targetUrl);
            if (result.equals(targetUrl)) {
                return result;
            } else {
                targetUrl = result;
                result = URLDecoder.decode(result);
                if (result.equals(targetUrl))
                { return result;}
                else
                {return decodeFully(result);}
            }
        }
    }

    public static String getHost2(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            Uri uri = Uri.parse(url);
            // getHost returns null when the URL has no authority part.
            return uri.getHost();
        }
    }

    public static String getRootDomain(String Url) {
        if (TextUtils.isEmpty(Url)) {
            return "";
        } else {
            try {
                String host = getHost2(Url);
                PublicSuffixDatabase psd = new PublicSuffixDatabase();
                String domain = psd.getEffectiveTldPlusOne(host);
                // A null lookup result and any exception both become an empty string.
                return domain != null ? domain : "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
