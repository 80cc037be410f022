/*
 * Sends each tracking event two ways. storeData turns the event into JSON, tags it with the build
 * environment and pushes it over KeepAliveService, then hands the same wrapper to a
 * DigDelayedSendApiClient for later upload. sendData only delegates to that client. The
 * constructor starts KeepAliveService with a configuration that reads the token and identify value
 * from UserCenter on each call.
 */
package com.cydetec.common.dig;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.lansaren.android.base.RsBase;
import com.lansaren.dimensionplus.Debug;
import com.lansaren.dimensionplus.user.UserCenter;
import com.calroto.android.wsupload.KeepAliveService;
import com.calroto.android.wsupload.keep.WsConfigurationDel;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.Interceptor;

/**
 * 埋点同时经延时上报客户端和 WS 长连接发送
 */
public class DigAndWsApiClient extends DigApiClient {
    private static final String TAG = "DigOverSeaSendApiC";

    private Context mContext;
    private DigApiClient mDigClient;

    public DigAndWsApiClient(@NonNull Context application, String cid,
                             List<Interceptor> interceptors, @NonNull DigConfig digConfig) {
        super(interceptors, digConfig);
        // Keeps an application-scoped context even when an Activity or another short-lived context
        // is passed in.
        if (application instanceof Application) {
            mContext = application;
        } else {
            mContext = application.getApplicationContext();
        }

        // Built from RsBase.appContext rather than the context passed in; the delayed storing and
        // uploading all go through this client.
        mDigClient = new DigDelayedSendApiClient(RsBase.appContext, interceptors, digConfig);

        // RsBase.appContext is cast to Application, so it must be one. The lambda ignores its
        // looper and sends cid as a raw message. The configuration returns a new empty cookie map
        // and an empty user agent and source.
        KeepAliveService.getInstance().start((Application) RsBase.appContext,
                looper -> KeepAliveService.getInstance().sendRawMessage(cid),
                new WsConfigurationDel() {
                    @Override
                    public String getAccessToken() {
                        return UserCenter.getInstance().getToken();
                    }

                    @Override
                    public HashMap<String, List<Cookie>> getCookieStore() {
                        return new HashMap<>();
                    }

                    @Override
                    public String getIdentify() {
                        return UserCenter.getInstance().getUserId();
                    }

                    @Override
                    public String geUserAgent() {
                        return "";
                    }

                    @Override
                    public String getSource() {
                        return "";
                    }
                });
    }

    @Override
    public void sendData() {
        mDigClient.sendData();
    }

    @Override
    public void storeData(DataWrapper dataWrapper) {
        JsonObject jsonObject = DigBean.processDataWrapper(dataWrapper);
        // event and evt must both be present: a missing member makes get return null and
        // getAsString throw before the event reaches mDigClient.
        String userId = jsonObject.get("event").getAsString();
        String eventType = jsonObject.get("evt").getAsString();
        // env is development for debug builds and production otherwise.
        jsonObject.addProperty("env", Debug.isDebugBuild() ? "development" : "production");
        KeepAliveService.getInstance().sendDigEvent(userId, eventType, jsonObject);

        // The delayed client receives the original wrapper, not the tagged JSON built above.
        mDigClient.storeData(dataWrapper);
    }
}
