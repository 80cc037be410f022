/*
 * Retrofit declarations for the login flow. Each call returns an rx Observable, so the Rx call
 * adapter registered in HttpManager handles it. getAccessToken posts form fields to a path under
 * the base URL.
 */
package com.calroto.android.sdk.net;

import com.lansaren.android.model.BaseResultModel;

import okhttp3.FormBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface LoginApi {

    @FormUrlEncoded
    @POST("auth/access_token")
    Observable<BaseResultModel<AccessTokenModel>> getAccessToken(@Field("app_key") String key,
                                                                 @Field("app_secret") String secret);

    /**
     * The leading slash resolves from the host root, dropping any path in the base URL.
     */
    @GET("/app/v1/hi/config.json")
    Observable<LoginUrlResponse> getUrl(@Header("User-Agent") String ua);

    @POST
    Observable<LoginResponse> getToken(@Url String url, @Header("Authorization") String authorization,
                                       @Header("User-Agent") String ua, @Body FormBody body);

}
