/*
 * Holds the Retrofit-built APIService in a static field. Each constructor call builds a new
 * service from RetrofitGenerator.a() and overwrites APIService, so the most recently constructed
 * instance decides which service every caller sees.
 */
package com.ke.riskplatform.network;

import com.cydetec.httpservice.RetrofitClient;
import com.tencent.matrix.trace.core.AppMethodBeat;

import sulpnoisnemid.eeslaer.moc.StubApp;

//retrofit的封装类
public class HttpService {

    public static native HttpService b();

    public static HttpService instance;


    public native APIService a();

    public static APIService APIService;

    static {
        StubApp.interface11(33209);
    }

    public HttpService() {
        AppMethodBeat.i(13509);
        // This replaces the shared static field on every construction, so references read before a
        // later construction keep the earlier service.
        APIService = RetrofitClient.createService(RetrofitGenerator.a(), com.ke.riskplatform.network.APIService.class);
        AppMethodBeat.o(13509);
    }

}
