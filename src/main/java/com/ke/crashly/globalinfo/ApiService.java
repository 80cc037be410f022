package com.ke.crashly.globalinfo;

import com.cydetec.httpservice.adapter.callAdapter.HttpCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The dig endpoint that receives the device info report (form field d, gzipped by
 * UploadClient).
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("globalinfo.gif")
    HttpCall<String> syncPostBaseInfos(@Field("d") String json);
}
