package com.ke.crashly.globalinfo;

import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.ke.crashly.salvage.SalvageApi;
import com.ke.crashly.salvage.bean.RecordInfo;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The dig endpoint that receives the device info report (form field d, gzipped by
 * UploadClient), and the APM gateway's salvage endpoints (signed Authorization header).
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("globalinfo.gif")
    HttpCall<String> syncPostBaseInfos(@Field("d") String json);

    /**
     * Polls the pending salvage requests of this device.
     */
    @GET(SalvageApi.POLLING_URL)
    Call<RecordInfo> getRecord(@Header("Authorization") String authorization, @HeaderMap Map<String, String> headers);

    /**
     * Reports the final state of a salvage request.
     */
    @POST(SalvageApi.REPORT_FINISHED_URL)
    Call<Object> postSalvageInfos(@Header("Authorization") String authorization, @Body RequestBody body);
}
