/*
 * Supplies WebSocketManager with header values, the access token cookie and a shared, mutable
 * cookie store.
 */
package com.calroto.android.wsupload.keep;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public interface  WsConfigurationDel {
    /**
     * UA 配置项
     */
    String geUserAgent();

    String getAccessToken();

    HashMap<String, List<Cookie>> getCookieStore();

    /* 来源信息 */
    String getSource();
    String getIdentify();
}
