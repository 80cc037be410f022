/* Stand-in for the Geetest OneLogin SDK (com.geetest.android:onelogin, not served by any registry): only the members the app calls. No carrier is reachable here, so the SDK never inits and one-tap login is never available. */
package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onBackButtonClick() {
    }

    public void onLoginButtonClick() {
    }

    public void onLoginLoading() {
    }

    public void onSwitchButtonClick() {
    }
}
