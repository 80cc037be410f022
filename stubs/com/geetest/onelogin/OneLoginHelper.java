/* Stand-in for the Geetest OneLogin SDK (com.geetest.android:onelogin, not served by any registry): only the members the app calls. No carrier is reachable here, so the SDK never inits and one-tap login is never available. */
package com.geetest.onelogin;

import android.content.Context;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private boolean logEnable;
    private String appId;
    private final Map<String, AuthRegisterViewConfig> registerViewConfigs = new LinkedHashMap<>();

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.appId = appId;
        return this;
    }

    /** Starts the pre-fetch of the number; with no carrier it never succeeds. */
    public OneLoginHelper register(String appId) {
        return this;
    }

    public boolean isInitSuccess() {
        return false;
    }

    public boolean isPreGetTokenSuccess() {
        return false;
    }

    public boolean isPreGetTokenComplete() {
        return false;
    }

    public boolean isPreGetTokenResultValidate() {
        return false;
    }

    public boolean isAccessCodeExpired() {
        return true;
    }

    public void addOneLoginRegisterViewConfig(String key, AuthRegisterViewConfig config) {
        registerViewConfigs.put(key, config);
    }

    /** No auth page can open: the listener gets a failed result at once. */
    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        try {
            org.json.JSONObject result = new org.json.JSONObject();
            result.put("status", 500);
            result.put("errorCode", "-20200");
            result.put("msg", "onelogin not available");
            listener.onResult(result);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stopLoading() {
    }

    public void dismissAuthActivity() {
    }
}
