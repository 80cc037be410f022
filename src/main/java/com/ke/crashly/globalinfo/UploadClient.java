/*
 * Holds one Retrofit instance per process and posts the global-info JSON through it. getInstance
 * builds the client lazily, and the constructor fixes the base URL: it uses the test host when
 * LJQUploadUtils reports a debug environment and the release host otherwise. That choice is made
 * once, so later changes to the flag have no effect.
 */
package com.ke.crashly.globalinfo;

import android.content.Context;

import com.cydetec.common.dig.interceptor.GzipRequestInterceptor;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallback;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class UploadClient {

    private static final String sDEBUG_URL = "http://test.dig.example/";
    private static final String sRELEASE_URL = "https://dig.example/";
    /**
     * The field is volatile for the double-checked locking in getInstance, so other threads never
     * see a partly built client.
     */
    private static volatile UploadClient sINSTANCE;
    private Retrofit mRetrofit;

    public static UploadClient getInstance() {
        AppMethodBeat.i(27397);
        // The outer check skips the lock once the client exists, and the inner check stops two
        // threads that both passed it from building two clients.
        if (sINSTANCE == null) {
            synchronized (UploadClient.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new UploadClient();
                }
            }
        }
        AppMethodBeat.o(27397);
        return sINSTANCE;
    }

    private UploadClient() {
        AppMethodBeat.i(27411);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new GzipRequestInterceptor());
        mRetrofit = new Retrofit.Builder()
                .baseUrl(isDebuggable(LJQUploadUtils.getAppContext()) ? sDEBUG_URL : sRELEASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(HttpCallAdapterFactory.create()).build();
        AppMethodBeat.o(27411);
    }

    private boolean isDebuggable(Context context) {
        AppMethodBeat.i(27414);
        // A null context yields false, so the release URL is used. o is called before this early
        // return so the trace enter and exit marks stay paired, and any new return path must do
        // the same.
        if (context == null) {
            AppMethodBeat.o(27414);
            return false;
        }
        boolean result = LJQUploadUtils.isDebugEvn();
        AppMethodBeat.o(27414);
        return result;
    }

    public void uploadGlobalInfo(String jsonSting) {
        AppMethodBeat.i(27422);
        // ApiService is rebuilt from mRetrofit on every upload, and enqueue returns at once while
        // the request runs asynchronously.
        ApiService service = mRetrofit.create(ApiService.class);
        service.syncPostBaseInfos(jsonSting).enqueue(new HttpCallback<String>() {
            @Override
            public void success(Response<String> response, HttpCall<String> httpCall) {

            }

            @Override
            public void unauthenticated(Response<String> response, HttpCall<String> httpCall) {

            }

            @Override
            public void clientError(Response<String> response, HttpCall<String> httpCall) {

            }

            @Override
            public void serverError(Response<String> response, HttpCall<String> httpCall) {

            }

            @Override
            public void networkError(IOException e, HttpCall<String> httpCall) {

            }

            @Override
            public void unexpectedError(Throwable throwable, HttpCall<String> httpCall) {

            }

            @Override
            public void noContent(Response<String> response, HttpCall<String> call) {

            }
        });
        AppMethodBeat.o(27422);
    }
}
