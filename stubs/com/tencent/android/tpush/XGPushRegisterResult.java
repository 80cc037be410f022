/*
 * Stand-in for the Tencent TPNS push SDK (com.tencent.android.tpush), which no registry serves.
 * Only the members the app calls. No push service runs here: operations report nothing back.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult{token=" + token + "}";
    }
}
