/*
 * Fetches a salvage record from the gateway and hands it to a caller-supplied listener. inite
 * stores the request parameters in a static field. fetchConfigurationInfo then reads the gateway
 * configuration, builds a Retrofit service through createService, serializes the stored parameters
 * as a JSON body, and posts it with a signed authorization header. The call runs on the io
 * scheduler and reports on the Android main thread. inite therefore has to run before
 * fetchConfigurationInfo, and createService relies on sConfig already being set.
 */
package com.ke.crashly.uploadView.network;

import com.ke.crashly.uploadView.network.bean.HttpsParams;
import com.ke.crashly.uploadView.network.bean.HttpsRespons;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.httpserver.gateway.LJGatewayConfigApi;
import com.ke.httpserver.gateway.LJGatewayConstants;
import com.cydetec.common.utils.json.JsonTools;
import com.cydetec.httpservice.RetrofitClient;
import com.cydetec.httpservice.config.SpecialRetrofitConfig;
import com.cydetec.ljlog.bean.SalvageInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LjLogApi {

    private static final String TAG = "com.ke.crashly.uploadView.network.LjLogApi";

    public static final String GETRECORDID_URL = "netstat/neteye/salvage/getRecordId";

    private static HttpsParams sHttpsParams;

    private static LJGatewayConfigApi sConfig;

    public interface OnResultLisener {

        void getResult(SalvageInfo info);
    }

    /**
     * Builds a new Retrofit client on every call. The base URI is chosen by the debug flag in
     * sConfig, and the connect, read and write timeouts are each 15 * 1000 ms, that is 15 seconds.
     */
    private static <T> T createService(Class<T> tClass) {
        SpecialRetrofitConfig config = new SpecialRetrofitConfig();
        config.baseUrl(LJGatewayConstants.getBaseUri(sConfig.isDebug()))
                .connectTimeout(15 * 1000L).readTimeout(15 * 1000L).writeTimeout(15 * 1000L);
        return RetrofitClient.createRetrofit(config).create(tClass);
    }

    /**
     * Requests the salvage record info and passes it to the listener, or null on failure.
     *
     * @param listener receives the result on the main thread
     */
    public static void fetchConfigurationInfo(final OnResultLisener listener) {
        // This is assigned before createService is called, because createService reads sConfig to
        // pick the base URI.
        sConfig = LJGatewayAuthUtils.LJGatewayConfigApiHolder.sGatewayConfigApiImpl;
        LjLogApiService ljLogApiService = createService(LjLogApiService.class);
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        // The body is the parameters last passed to inite, serialized to JSON.
        RequestBody requestBody = RequestBody.create(json, JsonTools.toJson(LjLogApi.inflateParams()));
        // The authorization string is built from the access key id and secret, the POST method,
        // the GETRECORDID_URL path and the debug-or-release host.
        ljLogApiService.getConfig(LJGatewayAuthUtils.createAuthorizationStr(sConfig.getAccessKeyId(), sConfig.getAccessKeySecret(), "POST", GETRECORDID_URL, LJGatewayConstants.getHost(sConfig.isDebug()), null), requestBody).
                toSingle().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<HttpsRespons>() {
            @Override
            public void onSuccess(HttpsRespons value) {
                // A reply that arrives without data still reaches the listener, as null.
                SalvageInfo data = value.getData();
                if (data != null) {
                    listener.getResult(data);
                } else {
                    listener.getResult(null);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Any failure is reported to the listener as a null result, so the listener must
                // treat null as "no record".
                listener.getResult(null);
            }
        });
    }

    /**
     * create param
     */
    private static HttpsParams inflateParams() {
        return sHttpsParams;
    }

    /**
     * Stores the request parameters used by fetchConfigurationInfo.
     */
    public static void inite(HttpsParams httpsParams) {
        sHttpsParams = httpsParams;
    }

}
