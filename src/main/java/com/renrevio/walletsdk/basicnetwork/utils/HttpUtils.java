/*
 * Static URL helpers: one appends parameters as a query string, the other picks a file name for a
 * download from the response headers or the URL.
 */
package com.renrevio.walletsdk.basicnetwork.utils;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * URL helpers of the wallet's network layer.
 */
public class HttpUtils {

    /**
     * Appends the parameters to the URL as an encoded query string.
     */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        if (params == null || params.isEmpty()) return url;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            // A '?' or '&' after the first character means a query already exists, so the
            // parameters are joined with '&'.
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) sb.append("&");
            else sb.append("?");
            for (Map.Entry<String, List<String>> urlParams : params.entrySet()) {
                List<String> urlValues = urlParams.getValue();
                for (String value : urlValues) {
                    String urlValue = URLEncoder.encode(value, "UTF-8");
                    sb.append(urlParams.getKey()).append("=").append(urlValue).append("&");
                }
            }
            // Drops the trailing '&', or the lone separator when every value list is empty, which
            // leaves the URL unchanged.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a null value list, falls back to the unmodified URL.
        return url;
    }

    /**
     * File name from the Content-Disposition header, else the URL's last path segment.
     */
    public static String getNetFileName(okhttp3.Response response, String url) {
        String fileName = null;
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            String split = "filename=";
            int indexOf = disposition.indexOf(split);
            if (indexOf != -1) {
                // attachment; filename="report.pdf"; size=10 yields report.pdf after cutting at
                // ';' and removing the quotes.
                fileName = disposition.substring(indexOf + split.length());
                int end = fileName.indexOf(';');
                if (end != -1) fileName = fileName.substring(0, end);
                fileName = fileName.replaceAll("\"", "").trim();
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            String path = url;
            int query = path.indexOf('?');
            if (query != -1) path = path.substring(0, query);
            String[] strings = path.split("/");
            fileName = strings[strings.length - 1];
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(fileName)) fileName = "unknownfile_" + System.currentTimeMillis();
        return fileName;
    }
}
