/*
 * Sends serialized error data to an upload endpoint and fetches reporting limit rules over HTTP,
 * using Retrofit with RxJava 1 call adapters. The constructor builds a RequestApi, which picks
 * debug or release base and rules URLs from the config, assembles an OkHttp client and creates the
 * service proxy. getLimitRules and postUploadEvent both run their request on the
 * CustomErrorThreadPool scheduler and deliver the result to their callback on the Android main
 * thread. The rules URL lives in the outer field URL_LIMITE, which only the RequestApi constructor
 * sets, so it is filled before any request can be made.
 */
package com.ke.non_fatal_error.error;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ke.httpserver.LJQTools;
import com.cydetec.common.dig.interceptor.GzipRequestInterceptor;
import com.ke.non_fatal_error.error.bean.CustomDataWrapper;
import com.ke.non_fatal_error.error.bean.CustomErrorParams;
import com.ke.non_fatal_error.error.model.CustomConfig;
import com.ke.non_fatal_error.error.model.ErrorRuleResponse;
import com.ke.non_fatal_error.error.utils.CustomErrorThreadPool;
import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.httpservice.interceptor.HttpLoggingInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CustomErrorUpload {
  private static final String TAG = CustomErrorUpload.class.getSimpleName();
  private static final String URL_DEBUG = "http://test.upload.example/";
  /**
   * Relative path, resolved against the base URL that RequestApi chooses.
   */
  private static final String URL_UPLOAD = "pocerror.gif";

  private static final String URL_LIMITS_RELEASE = "https://rules.example/custom/report/rule/limits";
  private static final String URL_LIMITS_DEBUG = "http://test-rules.example/custom/report/rule/limits";
  private static final String URL_RELEASE = "https://upload.example/";
  private static Gson sGson = new GsonBuilder()
          .enableComplexMapKeySerialization()
          .serializeNulls()
          .setPrettyPrinting()
          .create();
  private RequestApi mRequestApi;
  /**
   * Written by the inner RequestApi constructor with the debug or release rules URL.
   */
  private String URL_LIMITE;

  public CustomErrorUpload(@NonNull CustomConfig config, List<Interceptor> interceptors) {
    mRequestApi = new RequestApi(config, interceptors);
  }

  public interface CustomErrorApiServices {

    @FormUrlEncoded
    @POST
    Observable<String> postUploadEvent(@Url String url, @Field("d") String json, @Query("r") long random);

    @FormUrlEncoded
    @POST
    HttpCall<String> syncPostUploadEvent(@Url String url, @Field("d") String json, @Query("r") long random);

    @GET
    Observable<ErrorRuleResponse> getLimitRules(@Url String url, @QueryMap Map<String, String> params);
  }

  /**
   * Inner, non-static class, which lets its constructor write URL_LIMITE on the enclosing
   * instance.
   */
  public class RequestApi {
    private String BASE_URL;
    private CustomErrorApiServices mApi;

    public RequestApi(@NonNull CustomConfig config, List<Interceptor> interceptors) {
      if (config.isDebug()) {
        this.BASE_URL = URL_DEBUG;
        URL_LIMITE = URL_LIMITS_DEBUG;
      } else {
        this.BASE_URL = URL_RELEASE;
        URL_LIMITE = URL_LIMITS_RELEASE;
      }
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // Body logging is added first, and only when LJQTools.isOpenLog() returns true.
      if (LJQTools.isOpenLog()) {
        HttpLoggingInterceptor mHttpLoggingInterceptor = HttpLoggingInterceptor.createLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(mHttpLoggingInterceptor);
      }

      // A null list or null entries are skipped; the rest are added in list order.
      if (interceptors != null) {
        for (Interceptor i : interceptors) {
          if (i != null) {
            builder.addInterceptor(i);
          }
        }
      }

      // Added last, so the logging and caller interceptors above run before the gzip step.
      builder.addInterceptor(new GzipRequestInterceptor());
      // Two call adapter factories let the service return both HttpCall and Observable types;
      // responses convert through the pretty-printing, null-keeping sGson.
      Retrofit retrofit = new Retrofit.Builder()
              .addCallAdapterFactory(HttpCallAdapterFactory.create())
              .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
              .addConverterFactory(GsonConverterFactory.create(sGson))
              .client(builder.build())
              .baseUrl(BASE_URL)
              .build();

      mApi = retrofit.create(CustomErrorApiServices.class);
    }
  }

  public void getLimitRules(CustomErrorParams param, LimitRulesCallBack callBack) {
    // Query string is platform=android plus the app identifier taken from the params.
    Map<String, String> params = new HashMap<>();
    params.put("platform", "android");
    params.put("identifier", param.getApp_identifier());

    // toSingle expects exactly one emission; any failure reaches onError, and both outcomes are
    // dropped when callBack is null.
    mRequestApi.mApi.getLimitRules(URL_LIMITE, params).toSingle().subscribeOn(CustomErrorThreadPool.INT().getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<ErrorRuleResponse>() {
      @Override
      public void onSuccess(ErrorRuleResponse value) {
        if (callBack != null) {
          callBack.success(value);
        }
      }

      @Override
      public void onError(Throwable error) {
        if (callBack != null) {
          callBack.error(error);
        }
      }
    });
  }

  public void postUploadEvent(CustomDataWrapper dataWrapper) {
    // A default Gson is used here rather than sGson, so null fields of the wrapper are left out of
    // the JSON.
    Gson gson = new Gson();
    String json = gson.toJson(dataWrapper);
    mRequestApi.mApi.postUploadEvent(URL_UPLOAD, json, System.currentTimeMillis()).toSingle().subscribeOn(CustomErrorThreadPool.INT().getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<String>() {
      @Override
      public void onSuccess(String value) {
        // The callback is read from the wrapper when the request completes, not when it was sent.
        CustomErrorCallBack callback = dataWrapper.mCallback;
        if (callback != null) {
          callback.success(value);
        }
      }

      @Override
      public void onError(Throwable error) {
        CustomErrorCallBack callback = dataWrapper.mCallback;
        if (callback != null) {
          callback.error(error);
        }
      }
    });
  }
}
