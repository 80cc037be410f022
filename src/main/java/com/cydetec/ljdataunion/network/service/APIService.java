/*
 * Holds one process-wide Retrofit used to create API interfaces. The static block prepares an
 * OkHttp client with 15-second connect, read and write timeouts, an optional disk cache, the
 * custom call adapters and Gson conversion. The base URL is picked from the debug flag on the
 * first createService call, and every later call reuses that Retrofit.
 */
package com.cydetec.ljdataunion.network.service;

import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.ljdataunion.config.APPConfigHelper;
import com.cydetec.ljdataunion.network.adapter.LinkCallAdapterFactory;
import com.cydetec.ljdataunion.network.adapter.LinkRxCallAdapterFactory;
import com.cydetec.ljdataunion.utils.DigitalUnionUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class APIService {

    private static Retrofit.Builder retrofitBuilder;
    private static OkHttpClient.Builder httpClientBuilder;
    private static Retrofit retrofit;

    static {
        httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        // Any failure while building the cache is swallowed, and the client then runs without one.
        try {
            httpClientBuilder.cache(getCache());
        } catch (Throwable throwable) {
        }
        //retrofit配置
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(LinkCallAdapterFactory.created())
                .addCallAdapterFactory(LinkRxCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build());

    }

    public static <S> S createService(Class<S> service) {
        // The debug flag is read only when the Retrofit is first built, so changing it afterwards
        // does not switch the base URL.
        if (retrofit == null) {
            String baseURL = DigitalUnionUtil.isDebug() ? "http://test-anticheat.example" : "https://api.anticheat.example/";
            retrofit = retrofitBuilder.baseUrl(baseURL).build();
        }
        return retrofit.create(service);
    }


    private static Cache getCache() {
        // The cache sits in a responses folder under the app's external cache directory, capped at
        // 10 * 1024 * 1024 = 10485760 bytes.
        File httpCacheDirectory = new File(APPConfigHelper.getContext().getApplicationContext().getExternalCacheDir(), "responses");
        //缓存大小为10M
        return new Cache(httpCacheDirectory, 10 * 1024 * 1024);
    }
}
