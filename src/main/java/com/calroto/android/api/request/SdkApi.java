/*
 * Declares the Retrofit endpoint for the cold-start SDK configuration, returned as an RxJava
 * Observable of SdkConfig.
 */
package com.calroto.android.api.request;

import com.calroto.android.api.response.SdkConfig;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public interface SdkApi {
    /**
     * The leading slash resolves the path against the host root of the base URL, and each header
     * and query value is sent as the caller gives it.
     */
    @GET("/sdk/v2/startup/cold.json")
    Observable<SdkConfig> fetchRsConfig(
            @Header("User-Agent") String userAgent,
            @Header("X-Lansaren-Token") String xLansarenToken,
            @Query("app_scheme") String appScheme,
            @Query("vrsdk_version") String vrsdkVersion,
            @Query("os_platform") String osPlatform,
            @Query("city_id") String city_id);
}
