/*
 * Sets up the websocket keep-alive. initSdk runs only in the main process, stores the application
 * and fetches the SDK config using the user token. On success the config passes through
 * initWebSocket to startKeepAlive, which starts KeepAliveService only when the config carries a
 * non-empty websocket endpoint. Failures are only logged, so nothing here retries;
 * KeepAliveRestartListener reruns initSdk after a stop.
 */
package com.lansaren.dimensionplus.ws;

import android.app.Application;
import android.text.TextUtils;

import com.lansaren.dimensionplus.user.UserCenter;
import com.lansaren.dimensionplus.utils.ProcessUtils;
import com.calroto.android.api.request.SdkInit;
import com.calroto.android.api.response.SdkConfig;
import com.calroto.android.wsupload.KeepAliveService;
import com.calroto.android.wsupload.keep.WsConfigurationDel;
import com.calroto.android.wsupload.log.WsLog;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class WsUtils {

    /**
     * Set only by initSdk in the main process and null everywhere else, which makes the restart
     * listener skip reinitialisation there.
     */
    public static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void initWebSocket(Application application, SdkConfig config) {
        startKeepAlive(application, config);
    }

    public static void startKeepAlive(Application application, SdkConfig config) {
        // Every link in the chain is null-checked, so a partial config silently skips starting the
        // service.
        if(config != null && config.getData() != null && config.getData().getWebsocket() != null && !TextUtils.isEmpty(config.getData().getWebsocket().getEndpoint())) {
            // The callback sends the endpoint string as a raw message through the same service.
            // The configuration supplies the current user id as the identity, an empty cookie
            // store and empty strings for the remaining values.
            KeepAliveService.getInstance().start(application,
                    looper -> KeepAliveService.getInstance().sendRawMessage(config.getData().getWebsocket().getEndpoint()),
                    new WsConfigurationDel() {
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
                        public String getAccessToken() {
                            return "";
                        }

                        @Override
                        public String getSource() {
                            return "";
                        }
                    });
        }
    }

    public static void initSdk(Application application) {
        if(ProcessUtils.isMainProcess(application)){
            // Stored before fetching so KeepAliveRestartListener can rerun initSdk after a stop.
            WsUtils.application = application;
        }else{
            // Other processes return before fetching, so only the main process fetches config or
            // starts the service.
            return;
        }
        // 初始化 Sdk
        SdkInit.fetchConfig(application, UserCenter.getInstance().getToken(), "demoapp", "3.54.2", "1.0.0",
                true,
                new SdkInit.RequestCallBack<SdkConfig>() {
                    @Override
                    public void onFailure(Throwable error) {
                        WsLog.log("error " + error.toString());
                    }

                    @Override
                    public void onSuccess(SdkConfig response, boolean shouldUpgrade) {
                        // Uses the application passed to this call, not the static field.
                        initWebSocket(application,response);
                    }
                });
    }
}
