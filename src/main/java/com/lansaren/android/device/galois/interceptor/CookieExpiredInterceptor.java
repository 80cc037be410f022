/*
 * Retries a request once when its response body contains an expiry marker. intercept buffers and
 * inspects the body; on a match it closes that response, calls refreshCookies to fetch a new
 * session synchronously and store its cookies in the "galoisCookies" preference, and then proceeds
 * again. The retry picks up the new cookies through the client's cookie jar.
 */
package com.lansaren.android.device.galois.interceptor;

import com.lansaren.android.device.galois.GaloisService;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.network.adapter.calladapter.HttpCallAdapterFactory;
import com.lansaren.android.utils.JsonUtil;
import com.lansaren.android.utils.SPUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CookieExpiredInterceptor implements Interceptor {

    public final String refreshCookies() throws IOException {
        // A separate client is built without this interceptor, so the session request cannot
        // trigger another refresh. NullOnEmptyConverterFactory is added before Gson, so it gets
        // the first chance to convert responses.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://10.10.0.1:80/")
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GaloisService galoisService = retrofit.create(GaloisService.class);
        // Runs synchronously on the interceptor's thread, and a network failure throws IOException
        // out of intercept.
        Headers headers = galoisService.getSession().execute().headers();

        // The Set-Cookie headers are parsed against the fixed base URL and saved as JSON that the
        // cookie jars later read back with listFromJson.
        String json = JsonUtil.toJson(Cookie.parseAll(HttpUrl.get("http://10.10.0.1:80/"), headers));
        SPUtils.put("galoisCookies",json);
        RsLog.logDefault("伽罗华getNewToken--header updated");
        return "";
    }

    public final boolean isCookieExpired(String result) {
        // 根据响应内容判断token是否过期
        return result.contains("40031008");
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request original = chain.request();
        Request renewRequest = original.newBuilder()
                .build();
        Response originResponse = chain.proceed(renewRequest);
        ResponseBody body = originResponse.body();
        if (body!=null) {
            BufferedSource source = body.source();
            // The whole body is buffered, and a clone of the buffer is read, so the original body
            // stays unconsumed for downstream readers.
            source.request(Long.MAX_VALUE);
            String result = source.getBuffer().clone().readString(StandardCharsets.UTF_8);
            if (isCookieExpired(result)) {// 判断cookie失效
                originResponse.close();
                refreshCookies();// 重新请求token,此方法为同步网络请求
                RsLog.logDefault("伽罗华token过期，重新请求");
                renewRequest = chain.request().newBuilder()
                        .build();
                // Only one retry is made. If the new response also contains the marker, it is
                // returned as is.
                return chain.proceed(renewRequest);
            }
        }
        return  originResponse;
    }
}
