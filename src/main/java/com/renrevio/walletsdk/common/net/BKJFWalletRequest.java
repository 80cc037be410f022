/*
 * Builds and sends the wallet SDK's HTTP requests through the BKJFBasicNetWork singleton, or
 * through BKJFBasicNetWorkCollect for log uploads. Each public method first resolves a relative
 * path against the configured environment's server URL (or DEFAULT_BASE_URL). It then attaches the
 * common headers built from BKJFWalletConfigStore, BKJFWalletManager and BKJFWalletAppInfo, and
 * tags the request with the Context. Overloads without a callback return an unsent BasicRequest
 * that the caller must execute. Callback overloads execute at once, funnelling into the
 * five-argument get or post with DEFAULT_ACTION when no action is given.
 */
package com.renrevio.walletsdk.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.renrevio.walletsdk.basicnetwork.BKJFBasicNetWork;
import com.renrevio.walletsdk.basicnetwork.BKJFBasicNetWorkCollect;
import com.renrevio.walletsdk.basicnetwork.header.HttpHeaders;
import com.renrevio.walletsdk.basicnetwork.request.BasicRequest;
import com.renrevio.walletsdk.basicnetwork.response.BKJFBasicNetWorkCallback;
import com.renrevio.walletsdk.basicnetwork.response.FileCallback;
import com.renrevio.walletsdk.common.config.BKJFWalletConfig;
import com.renrevio.walletsdk.common.config.BKJFWalletManager;
import com.renrevio.walletsdk.common.info.BKJFWalletAppInfo;
import com.renrevio.walletsdk.common.info.BKJFWalletConfigStore;
import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.common.utils.BKSystemUtils;
import com.renrevio.walletsdk.common.utils.BKWalletStringUtils;
import com.renrevio.walletsdk.constant.BKJFWalletConstants;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BKJFWalletRequest {

    public static final String DEFAULT_BASE_URL = "https://ecashier.example";

    /**
     * Action set by every overload that takes no explicit action, and always by postForLog.
     */
    private static final String DEFAULT_ACTION = "BKJFWalletRequest";


    /**
     * Rebuilt on every call, so a token or city change in the stores shows up on the next request.
     * cityId and city fall back to an empty string when the manager, config or value is missing,
     * or when any lookup throws, so both keys are always present.
     */
    public static HttpHeaders getCommonHttpHeaders(Context context) {
        AppMethodBeat.i(66680);
        HttpHeaders httpHeaders = new HttpHeaders();
        Map<String, String> headMaps = new HashMap<>();
        headMaps.put("X-BK-UUSSSO-Token", BKJFWalletConfigStore.getInstance(context).getWalletToken());
        // Sent as the text "true" or "false" produced by String.valueOf.
        headMaps.put("gray", String.valueOf(BKJFWalletConfigStore.getInstance(context).isPreTag()));
        headMaps.put("wsv", BKJFWalletConstants.WalletVersion.WALLET_SDK_VERSION);

        headMaps.put("clientType", BKSystemUtils.getClientType(context));
        try {
            if (BKJFWalletManager.getInstance() != null && BKJFWalletManager.getInstance().getWalletConfig() != null && !BKWalletStringUtils.isEmpty(BKJFWalletManager.getInstance().getWalletConfig().getCityId())) {
                BKJFWalletLog.e("cityId===============" + BKJFWalletManager.getInstance().getWalletConfig().getCityId());
                headMaps.put("cityId", BKJFWalletManager.getInstance().getWalletConfig().getCityId());
            } else {
                headMaps.put("cityId", "");
            }
        } catch (Exception e) {
            headMaps.put("cityId", "");
        }

        try {
            if (BKJFWalletManager.getInstance() != null && BKJFWalletManager.getInstance().getWalletConfig() != null && !BKWalletStringUtils.isEmpty(BKJFWalletManager.getInstance().getWalletConfig().getCityName())) {
                // The city name is URL-encoded as UTF-8 so that non-ASCII names travel as ASCII in
                // the header value; an encoding failure lands in the catch and sends an empty
                // city.
                headMaps.put("city", URLEncoder.encode(BKJFWalletManager.getInstance().getWalletConfig().getCityName(),"UTF-8"));
            } else {
                headMaps.put("city", "");
            }
        } catch (Exception e) {
            headMaps.put("city", "");
        }


        // isBlank treats a whitespace-only package name as missing, so it is sent as an empty
        // string.
        headMaps.put("bundleId", !BKWalletStringUtils.isBlank(BKJFWalletAppInfo.getInstance().packageNames) ? BKJFWalletAppInfo.getInstance().packageNames : "");

        httpHeaders.headersMap.putAll(headMaps);

        AppMethodBeat.o(66680);
        return httpHeaders;
    }

    /**
     * Carries only the token header, none of the client, city or bundle headers above.
     */
    public static HttpHeaders getHttpHeaderForLog(Context context) {
        AppMethodBeat.i(66700);
        HttpHeaders httpHeaders = new HttpHeaders();
        Map<String, String> headMaps = new HashMap<>();
        headMaps.put("X-BK-UUSSSO-Token", BKJFWalletConfigStore.getInstance(context).getWalletToken());


        httpHeaders.headersMap.putAll(headMaps);

        AppMethodBeat.o(66700);
        return httpHeaders;
    }

    /**
     * Returns a configured but unsent GET; nothing goes out until the caller executes it.
     */
    public static BasicRequest get(Context context, String url) {
        AppMethodBeat.i(66459);
        BasicRequest mBasicRequest = BKJFBasicNetWork.getInstance()
                .get(getRequestUrl(url))
                .headers(getCommonHttpHeaders(context))
                .tag(context);
        AppMethodBeat.o(66459);
        return mBasicRequest;
    }

    public static <T extends BKJFBasicNetWorkCallback> void get(Context context, String url, HashMap params, T callback) {
        AppMethodBeat.i(66499);
        get(context, url, DEFAULT_ACTION, params, callback);
        AppMethodBeat.o(66499);
    }

    /**
     * Passes null params through to the five-argument get, which hands them to params() unchanged.
     */
    public static <T extends BKJFBasicNetWorkCallback> void get(Context context, String url, T callback) {
        AppMethodBeat.i(66491);
        get(context, url, DEFAULT_ACTION, null, callback);
        AppMethodBeat.o(66491);
    }


    /**
     * All callback GETs end here: resolve the URL, attach the common headers, tag with the
     * Context, set the action and query params, then execute.
     */
    public static <T extends BKJFBasicNetWorkCallback> void get(Context context, String url, Object action, HashMap params, T callback) {
        AppMethodBeat.i(66508);
        BKJFBasicNetWork.getInstance().get(getRequestUrl(url)).headers(getCommonHttpHeaders(context)).tag(context).action(action)
                .params(params).execute(callback);
        AppMethodBeat.o(66508);
    }


    /**
     * The params map is serialized into a JSON body with upJson, not sent as form fields.
     */
    public static BasicRequest post(Context context, String url, HashMap params) {
        AppMethodBeat.i(66465);
        BasicRequest mBasicRequest = BKJFBasicNetWork.getInstance()
                .post(getRequestUrl(url))
                .upJson(BKJFWalletConvert.toJson(params))
                .headers(getCommonHttpHeaders(context))
                .tag(context);
        AppMethodBeat.o(66465);
        return mBasicRequest;
    }

    public static BasicRequest post(Context context, String url, Object body) {
        AppMethodBeat.i(66483);
        BasicRequest mBasicRequest = BKJFBasicNetWork.getInstance()
                .post(getRequestUrl(url))
                .upJson(BKJFWalletConvert.toJson(body))
                .headers(getCommonHttpHeaders(context))
                .tag(context);
        AppMethodBeat.o(66483);
        return mBasicRequest;
    }

    /**
     * No body is set here; the returned request is sent as built unless the caller adds one.
     */
    public static BasicRequest post(Context context, String url) {
        AppMethodBeat.i(66475);
        BasicRequest mBasicRequest = BKJFBasicNetWork.getInstance()
                .post(getRequestUrl(url))
                .headers(getCommonHttpHeaders(context))
                .tag(context);
        AppMethodBeat.o(66475);
        return mBasicRequest;
    }


    public static <T extends BKJFBasicNetWorkCallback> void post(Context context, String url, HashMap params, T callback) {
        AppMethodBeat.i(66550);
        // Resolves to the HashMap-params overload, because HashMap is a more specific match than
        // Object.
        post(context, url, DEFAULT_ACTION, params, callback);
        AppMethodBeat.o(66550);
    }


    public static <T extends BKJFBasicNetWorkCallback> void post(Context context, String url, Object body, T callback) {
        AppMethodBeat.i(66518);
        // Because body's static type is Object, this binds to the Object-body overload even when
        // the runtime value is a HashMap.
        post(context, url, DEFAULT_ACTION, body, callback);
        AppMethodBeat.o(66518);
    }

    public static <T extends BKJFBasicNetWorkCallback> void post(Context context, String url, Object action, Object body, T callback) {
        AppMethodBeat.i(66534);
        // The body becomes JSON via BKJFWalletConvert.toJson before the headers are attached.
        BKJFBasicNetWork.getInstance().post(getRequestUrl(url)).upJson(BKJFWalletConvert.toJson(body)).headers(getCommonHttpHeaders(context)).action(action).tag(context)
                .execute(callback);
        AppMethodBeat.o(66534);
    }


    public static <T extends BKJFBasicNetWorkCallback> void post(Context context, String url, Object action, HashMap params, T callback) {
        AppMethodBeat.i(66566);
        // Ends up the same as the Object-body variant, since both serialize with toJson.
        BKJFBasicNetWork.getInstance().post(getRequestUrl(url)).upJson(BKJFWalletConvert.toJson(params)).headers(getCommonHttpHeaders(context)).action(action).tag(context).execute(callback);
        AppMethodBeat.o(66566);
    }


    /**
     * A null or empty url gives an empty string. A url starting with "http" (so also "https") is
     * returned unchanged. Otherwise it is appended to the environment's server URL with no slash
     * added, e.g. "/pay/query" becomes serverUrl + "/pay/query". If the config, env or server URL
     * is missing or empty, DEFAULT_BASE_URL is the prefix instead.
     */
    private static String getRequestUrl(String url) {
        AppMethodBeat.i(66595);
        if (TextUtils.isEmpty(url)) {
            // Every return path calls AppMethodBeat.o with the same id as the opening i call, so
            // each early return repeats it.
            AppMethodBeat.o(66595);
            return "";
        }
        String requestUrl = url;
        if (BKJFWalletManager.getInstance().getWalletConfig() != null && BKJFWalletManager.getInstance().getWalletConfig().getEnv() != null) {
            String baseUrl = BKJFWalletManager.getInstance().getWalletConfig().getEnv().getServerUrl();
            if (!TextUtils.isEmpty(baseUrl)) {
                if (!url.startsWith("http")) {
                    requestUrl = baseUrl + url;
                }
                AppMethodBeat.o(66595);
                return requestUrl;
            }
        }


        if (!url.startsWith("http")) {
            requestUrl = BKJFWalletRequest.DEFAULT_BASE_URL + url;
        }
        AppMethodBeat.o(66595);
        return requestUrl;
    }

    /**
     * Resolves paths the same way as getRequestUrl, but the prefix depends on the environment.
     * PRODUCT picks the production log host and any other environment picks the test log host. A
     * missing config or env falls back to the production log host.
     */
    private static String getRequestUrlForLog(String url) {
        AppMethodBeat.i(66611);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(66611);
            return "";
        }
        String requestUrl = url;
        if (BKJFWalletManager.getInstance().getWalletConfig() != null && BKJFWalletManager.getInstance().getWalletConfig().getEnv() != null) {
            String baseUrl = BKJFWalletManager.getInstance().getWalletConfig().getEnv() == BKJFWalletConfig.ENVIRONMENT.PRODUCT ? "https://applog.example" : "https://test1-applog.example";
            if (!TextUtils.isEmpty(baseUrl)) {
                if (!url.startsWith("http")) {
                    requestUrl = baseUrl + url;
                }
                AppMethodBeat.o(66611);
                return requestUrl;
            }
        }


        if (!url.startsWith("http")) {
            requestUrl = "https://applog.example" + url;
        }
        AppMethodBeat.o(66611);
        return requestUrl;
    }


    /**
     * Goes through BKJFBasicNetWorkCollect instead of BKJFBasicNetWork and attaches no headers.
     * The body is JSON-serialized and the action is always DEFAULT_ACTION.
     */
    public static <T extends BKJFBasicNetWorkCallback> void postForLog(Context context, String url, Object body, T callback) {
        AppMethodBeat.i(66543);
        BKJFBasicNetWorkCollect.getInstance()
                .post(getRequestUrlForLog(url))
                .upJson(BKJFWalletConvert.toJson(body))
                .action(DEFAULT_ACTION).tag(context)
                .execute(callback);
        AppMethodBeat.o(66543);
    }

    /**
     * A plain GET whose response is handled by the FileCallback; otherwise it matches the callback
     * get, but sends no params.
     */
    public static void downloadFile(Context context, String url, Object action, FileCallback callback) {
        AppMethodBeat.i(66575);
        BKJFBasicNetWork.getInstance()
                .get(getRequestUrl(url))
                .headers(getCommonHttpHeaders(context))
                .tag(context)
                .action(action)
                .execute(callback);
        AppMethodBeat.o(66575);
    }
}
