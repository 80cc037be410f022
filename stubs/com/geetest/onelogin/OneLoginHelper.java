/* Stand-in for the Geetest OneLogin SDK (com.geetest.android:onelogin, not served by any registry): only the members the app calls. The carrier's number check is the phone's own line number (TelephonyManager); with none, one-tap login is not available. It also plays Geetest's check server for the backend stand-in (phoneOfToken). */
package com.geetest.onelogin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private boolean logEnable;
    private String appId;
    private final Map<String, AuthRegisterViewConfig> registerViewConfigs = new LinkedHashMap<>();
    private Context context;
    /** The phone's number, found by the pre-fetch ({@link #register}); null before or without one. */
    private String number;
    /** The phone number of each issued token, by token and then process id, until the backend checks it. */
    private static final Map<String, String[]> ISSUED = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        return this;
    }

    /** Pre-fetches the number: the phone's line number, if its SIM gives one. */
    public OneLoginHelper register(String appId) {
        TelephonyManager telephony = context == null ? null : context.getSystemService(TelephonyManager.class);
        String line = null;
        try {
            line = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            line = null;
        }
        number = line == null || line.trim().isEmpty() ? null : line.trim();
        return this;
    }

    public boolean isInitSuccess() {
        return context != null;
    }

    public boolean isPreGetTokenSuccess() {
        return number != null;
    }

    public boolean isPreGetTokenComplete() {
        return number != null;
    }

    public boolean isPreGetTokenResultValidate() {
        return number != null;
    }

    public boolean isAccessCodeExpired() {
        return number == null;
    }

    /**
     * Geetest's check of a token handed out by {@link #requestToken}: the phone number it was issued
     * for, or null for an unknown token or another process id. A token is good once.
     */
    public static synchronized String phoneOfToken(String token, String processId) {
        String[] issued = ISSUED.get(token);
        if (issued == null || !issued[0].equals(processId)) {
            return null;
        }
        ISSUED.remove(token);
        return issued[1];
    }

    private static synchronized String[] issue(String phone) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        String processId = Long.toHexString(RANDOM.nextLong());
        ISSUED.put(token, new String[]{processId, phone});
        return new String[]{token, processId};
    }

    public void addOneLoginRegisterViewConfig(String key, AuthRegisterViewConfig config) {
        registerViewConfigs.put(key, config);
    }

    /**
     * With a pre-fetched number the listener gets a token for it at once, as after a tap on the auth
     * page's login button (no auth page is drawn); without one it gets a failed result.
     */
    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        try {
            org.json.JSONObject result = new org.json.JSONObject();
            if (number != null) {
                String[] issued = issue(number);
                result.put("status", 200);
                result.put("token", issued[0]);
                result.put("process_id", issued[1]);
                result.put("authcode", "");
                listener.onResult(result);
                return;
            }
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
