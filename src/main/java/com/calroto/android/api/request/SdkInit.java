/*
 * Fetches the SDK configuration from the gateway and keeps the last successful result in MMKV as a
 * fallback. fetchConfig stores the context, lazily creates the SdkApi service and the MMKV store,
 * builds the User-Agent, and hands the request to subscribeWithCache. That method runs the request
 * on the IO scheduler, delivers results on the main thread, writes each success to the cache, and
 * on failure may replay the cached copy with isCache set to true. All state lives in static fields
 * shared by every caller.
 */
package com.calroto.android.api.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.calroto.android.api.response.SdkConfig;
import com.calroto.android.api.util.MemoryUtils;
import com.calroto.android.api.util.Tools;
import com.tencent.mmkv.MMKV;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SdkInit {


    public static Context appContext;
    public static SdkApi sdkApi;
    public static MMKV mmkv;
    /**
     * Fixed browser-style prefix; fetchConfig appends buildUserAgent directly, so with scheme
     * "demo" and version "1.0" the header ends in "Safari/537.36/demo/1.0 supportCache ...".
     */
    public static String userAgent = "Mozilla/5.0 (Linux; Android "+Build.VERSION.RELEASE+"; "+ Build.MODEL +" Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/91.0.4472.134 Mobile Safari/537.36/";


    /**
     * Needs mmkv to be set by initDependencies first, because both the success and the error
     * handler read or write it.
     */
    public static <T> void subscribeWithCache(@NonNull Observable<T> observable, RequestCallBack<T> callBack, boolean canUseCache) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            // The callback runs before the value is stored, and each success
                            // replaces the JSON kept under the key sdk_config.
                            if (callBack != null) {
                                callBack.onSuccess(data, false);
                            }
                            mmkv.putString("sdk_config", new Gson().toJson(data));

                        }, thr -> {
                            thr.getMessage();
                            // With cache allowed but nothing stored, onFailure reports the network error.
                            if(canUseCache){
                                // fall back to the last cached config
                                final String json =  mmkv.getString("sdk_config", "");
                                if (!TextUtils.isEmpty(json)) {
                                    final SdkConfig data;
                                    // A cache that cannot be parsed reports the original network
                                    // error.
                                    try {
                                        // The stored JSON is always parsed as SdkConfig, whatever
                                        // type T the observable emitted.
                                        data = new Gson().fromJson(json, SdkConfig.class);
                                    } catch (Throwable throwable) {
                                        if (callBack != null) {
                                            callBack.onFailure(thr);
                                        }
                                        return;
                                    }
                                    // Gson returns null for stored JSON such as "null", which is
                                    // then handled like a missing cache.
                                    if (data != null) {
                                        if (callBack != null) {
                                            ((RequestCallBack) callBack).onSuccess(data, true);
                                        }
                                    } else if (callBack != null) {
                                        callBack.onFailure(thr);
                                    }
                                } else if (callBack != null) {
                                    callBack.onFailure(thr);
                                }
                            } else if (callBack != null) {
                                callBack.onFailure(thr);
                            }

                        });
    }

    /**
     * ver_name only goes into the User-Agent while version is sent as vrsdk_version; os_platform
     * is always "android" and city_id is empty.
     */
    public static void fetchConfig(Context appContext, String x_lansaren_token, String app_scheme, String ver_name, String version,boolean canUseCache, RequestCallBack<SdkConfig> callBack) {
        // Set before initDependencies, which passes this context to MMKV.initialize, and read by
        // getDeviceInfo for the User-Agent.
        SdkInit.appContext = appContext;
        initDependencies();

        Observable<SdkConfig> sdkConfigObservable = sdkApi.fetchRsConfig(userAgent + buildUserAgent(app_scheme, ver_name), x_lansaren_token, app_scheme, version, "android","");
        subscribeWithCache(sdkConfigObservable, callBack, canUseCache);
    }

    /**
     * Returns "(totalMemoryBytes,width*height)", for example "(3900000000,1080*2340)", or an empty
     * string when no context has been stored.
     */
    public static String getDeviceInfo() {
        StringBuffer buffer = new StringBuffer();
        if (appContext != null) {
            buffer
                    .append("(")
                    .append(MemoryUtils.getTotalMemory(appContext))
                    .append(",")
                    .append(Tools.getScreenWidth(appContext))
                    .append("*")
                    .append(Tools.getScreenHeight(appContext))
                    .append(")");
        }
        return buffer.toString();
    }

    /**
     * For "demo" and "1.0": "demo/1.0 supportCache lansaren(…) vrrtc-1 multiprocess reload_0", with
     * no space before the device info.
     */
    public static String buildUserAgent(String app_scheme, String ver_name) {
        // Before appContext is set the device segment is empty, so this part of the text reads
        // "lansaren vrrtc-1".
        return new StringBuffer().append(app_scheme)
                .append("/").append(ver_name).append(" ")
                .append("supportCache").append(" ")
                .append("lansaren")
                .append(getDeviceInfo())
                .append(" ")
                .append("vrrtc-1")
                .append(" ").append("multiprocess ")
                .append("reload_" + "0")
                .toString();
    }

    /**
     * Each dependency is created once and later calls keep the existing service and store. The
     * service uses the production base URL with body logging on, and both response callbacks do
     * nothing.
     */
    public static void initDependencies() {
        if (sdkApi == null) {
            sdkApi = HttpManager.getInstance()
                    .createService(
                            RsUri.getBaseUrl(true),
                            true,
                            new HttpCallAdapterFactory.Callback() {
                                @Override
                                public void onResponse(Response response) {

                                }
                            },
                            new RxJavaCallAdapterFactory.Callback() {

                                @Override
                                public void onResponse(Response response) {

                                }
                            },
                            SdkApi.class);
        }

        if (mmkv == null) {
            MMKV.initialize(appContext);
            mmkv = MMKV.defaultMMKV();
        }
    }

    /**
     * isCache is true only when the data came from the MMKV copy after a failed request.
     */
    public interface RequestCallBack<T> {
        void onSuccess(T data, boolean isCache);

        void onFailure(Throwable thr);
    }
}
