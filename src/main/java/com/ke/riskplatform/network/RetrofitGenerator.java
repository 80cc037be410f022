/*
 * Holds two mutable static base URL strings, one for production and one for test, next to a native
 * factory declared to return Retrofit, whose result HttpService passes to
 * RetrofitClient.createService.
 */
package com.ke.riskplatform.network;

import retrofit2.Retrofit;

import sulpnoisnemid.eeslaer.moc.StubApp;

//retrofit的创建類
/**
 * 整个项目，是对外提供 retrofit对象
 */
public class RetrofitGenerator {

    static {
        StubApp.interface11(33210);
    }

    public static String prodBaseUrl = "https://prod-api.example";
    public static String testBaseUrl = "https://test-api.example";

    //给HttpService使用，该方法，为HttpService中的具体网络接口服务
    public static native Retrofit a();
}
