/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.view.ViewGroup;

import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

public class Unicorn {
    private static boolean configured;
    private static boolean inited;
    private static YSFUserInfo userInfo;

    /**
     * Ignores all four arguments and always returns true; the real SDK uses the app key and
     * options to set up its service.
     */
    public static boolean config(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        configured = true;
        return true;
    }

    public static void initSdk() {
        inited = configured;
    }

    public static boolean isInit() {
        return inited;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void logout() {
        userInfo = null;
    }

    public static ServiceMessageFragment newServiceFragment(String title, ConsultSource source, ViewGroup container) {
        return new ServiceMessageFragment();
    }
}
