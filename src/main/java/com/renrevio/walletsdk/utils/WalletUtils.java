package com.renrevio.walletsdk.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renrevio.walletsdk.activity.BKWalletWebViewActivity;
import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.utils.BKWalletStringUtils;
import com.renrevio.walletsdk.model.BKWalletSchemeData;
import com.renrevio.walletsdk.model.BKWalletStartData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WalletUtils {
    /**
     * setScheme
     *
     * @param url 页面地址
     * @return WalletSDK://bkjf?url=**&data=**
     */
    public static String getSchemeURl(String url, String orderId) {
        // RS stays empty if encoding throws, so callers get an empty string rather than an
        // exception.
        String RS = "";
        BKWalletSchemeData schemeBean = new BKWalletSchemeData();
        if (!BKWalletStringUtils.isEmpty(orderId)) {
            schemeBean.orderId = orderId;
        }
        // The data parameter is always written as JSON of the bean; orderId is set only when
        // non-empty, so an empty id leaves the field at its default.
        String schemeData = BKJFWalletConvert.toJson(schemeBean);
        try {
            RS = "WalletSDK://bkjf?url=" + URLEncoder.encode(url, "UTF-8") + "&data=" + URLEncoder.encode(schemeData, "UTF-8");
            BKJFWalletLog.e("原生url====" + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return RS;
    }


    /**
     * 创建Uri
     *
     * @param params    值必须是两两对应, 即必须是偶数个.
     */
    public static Uri createUri(String authority, String scheme, String path, String... params) {
        Uri.Builder builder = new Uri.Builder();
        // appendEncodedPath inserts path as given, so it must already be encoded, while the query
        // keys and values below are encoded by the builder.
        builder.scheme(scheme)
                .authority(authority)
                .appendEncodedPath(path);
        if (params != null) {
            int size = params.length;
            // An odd count is rejected before any pair is appended; e.g. params ("a","1","b","2")
            // gives "?a=1&b=2", and a null params array gives no query at all.
            if (size % 2 != 0) {
                throw new IllegalArgumentException("params size must even number");
            }
            for (int i = 0; i < size; i += 2) {
                String key = params[i];
                String value = params[i + 1];
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build();
    }

    /**
     * 获取url参数
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> paramMap = new HashMap<>();
        try {
            // Without a '?' the map stays empty; a null url throws inside the try and also yields
            // an empty map.
            if (url.indexOf("?") != -1) {
                String params = url.substring(url.indexOf("?") + 1);
                String[] paramsArray = params.split("&");
                for (int i = 0; i < paramsArray.length; i++) {
                    // The key is the text before the first '=' and the value keeps the rest, so
                    // "data=a=b" gives key "data", value "a=b". A pair with no '=' throws, ending
                    // the loop with only the earlier pairs kept. Repeated keys keep the last
                    // value, and values stay percent-encoded.
                    String key = paramsArray[i].substring(0, paramsArray[i].indexOf("="));
                    String value = paramsArray[i].substring(paramsArray[i].indexOf("=") + 1);
                    paramMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }


    public static void startWebViewForResult(Activity context, String walletUrl, int requestCode) {
        BKWalletWebViewActivity.actionStartForResult(context, new BKWalletStartData.Builder()
                .setUrl(walletUrl)
                .setRequestCode(requestCode)
                .build()
        );
    }

    public static BKWalletStartData buildStartData(String schemeUrl) {
        BKWalletStartData.Builder builder = new BKWalletStartData.Builder();
        if (!TextUtils.isEmpty(schemeUrl)) {
            if (schemeUrl.startsWith("WalletSDK")) {
                // WalletSDK://bkjf?url=*&data=*&callbackUrl=*
                String data = "";
                String url = "";
                String callbackUrl = "";
                // The map values are still encoded, so each one is decoded here; any parameter
                // that is missing or empty stays "".
                Map<String, String> paramMap = WalletUtils.getQueryParams(schemeUrl);
                try {
                    if (!TextUtils.isEmpty(paramMap.get("callbackUrl"))) {
                        callbackUrl = URLDecoder.decode(paramMap.get("callbackUrl"), "UTF-8");
                    }
                    if (!TextUtils.isEmpty(paramMap.get("url"))) {
                        url = URLDecoder.decode(paramMap.get("url"), "UTF-8");
                    }
                    if (!TextUtils.isEmpty(paramMap.get("data"))) {
                        data = URLDecoder.decode(paramMap.get("data"), "UTF-8");
                    }
                    // data is the JSON written by getSchemeURl; its fields reach the builder
                    // through schemeDataConvertStartData.
                    if (!TextUtils.isEmpty(data)) {
                        BKWalletSchemeData schemeData = BKJFWalletConvert.fromJson(data, BKWalletSchemeData.class);
                        schemeDataConvertStartData(builder, schemeData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run after the try, so values decoded before a failure are still applied,
                // and the decoded JSON text is kept alongside the parsed fields.
                builder.setUrl(url);
                builder.setCallbackUrl(callbackUrl);
                builder.setData(data);
            } else if (schemeUrl.startsWith("http") || schemeUrl.startsWith("https")) {
                builder.setUrl(schemeUrl);
            }
        }
        BKWalletStartData startData = builder.build();
        // requestCode is written on the built object, overriding the builder, and depends only on
        // whether an orderId came through.
        if (!TextUtils.isEmpty(startData.orderId)) {
            startData.requestCode = 8975;
        } else {
            startData.requestCode = 4097;
        }
        return startData;
    }

    /**
     * Unlike the single-argument form this does not assign requestCode; a null schemeData leaves
     * order and navigation fields unset.
     */
    public static BKWalletStartData buildStartData(String url, String data, BKWalletSchemeData schemeData) {
        BKWalletStartData.Builder builder = new BKWalletStartData.Builder();
        schemeDataConvertStartData(builder, schemeData);

        builder.setUrl(url);
        builder.setData(data);
        return builder.build();
    }

    public static void schemeDataConvertStartData(BKWalletStartData.Builder builder, BKWalletSchemeData schemeData) {
        if (builder == null || schemeData == null) {
            return;
        }

        builder.setOrderId(schemeData.orderId);
        builder.setAnimationType(schemeData.animationType);

        // A top-level navType wins; navSettings.navType is used only when it is empty, and when
        // both are empty no nav type is set.
        if (!TextUtils.isEmpty(schemeData.navType)) {
            builder.setNavType(schemeData.navType);
        } else if (schemeData.navSettings != null && !TextUtils.isEmpty(schemeData.navSettings.navType)) {
            builder.setNavType(schemeData.navSettings.navType);
        }
        // navCloseType is always set, falling back to "BACK", unlike navType.
        if (!TextUtils.isEmpty(schemeData.navCloseType)) {
            builder.setNavCloseType(schemeData.navCloseType);
        } else {
            builder.setNavCloseType("BACK");
        }
    }

    public static String getUserWalletVersion() {
        String walletVersion = "3.1.1.0";
        if (TextUtils.isEmpty(walletVersion)) {
            return walletVersion;
        } else {
            // the last version segment is replaced by 0
            StringBuilder sb = new StringBuilder();
            String[] split = walletVersion.split("\\.");
            for (int i = 0; i < split.length; i++) {
                if (i < split.length - 1) {
                    sb.append(split[i]).append(".");
                } else {
                    sb.append(0);
                }
            }
            return sb.toString();
        }
    }

    public static String getShortLinkUrl(int shortLink) {
        // Codes are tested top to bottom and the first match's page key is returned; an unmatched
        // code returns an empty string.
        if (shortLink == 257) {
            return "walletHomePage";
        } else if (shortLink == 258) {
            return "walletBalance";
        } else if (shortLink == 259) {
            return "walletRecharge";
        } else if (shortLink == 264) {
            return "walletWithdraw";
        } else if (shortLink == 260) {
            return "walletCards";
        } else if (shortLink == 261) {
            return "walletBills";
        } else if (shortLink == 262) {
            return "walletPassword";
        } else if (shortLink == 263) {
            return "walletAuthenticate";
        } else if (shortLink == 273) {
            return "walletQuestion";
        } else if (shortLink == 265) {
            return "walletRealAuth";
        } else if (shortLink == 272) {
            return "walletHome";
        } else if (shortLink == 273) {
            return "walletCashierPay";
        } else {
            return "";
        }
    }
}
