/*
 * Rebuilds an event from its class name and JSON and posts it to the default EventBus of this
 * process.
 */
package com.cydetec.svcmanager.ipceventbus;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

public class IPCEventBusManager {

    private static final String TAG = "IPCEventBusManager";

    public static void post(String clsName, String json) {
        if (TextUtils.isEmpty(clsName) || TextUtils.isEmpty(json)) {
            return;
        }
        postEvent(clsName, json);
    }

    private static void postEvent(String clsName, String json) {
        if (clsName == null || json == null) {
            return;
        }
        Class<?> cls = null;
        try {
            // The class must be loadable in this process; if it is not, the event is dropped.
            cls = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
        }
        if (cls == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            // Malformed JSON raises JsonSyntaxException, which is caught, so nothing is posted.
            Object obj = gson.fromJson(json, cls);
            EventBus.getDefault().post(obj);
        } catch (JsonSyntaxException e) {
        }
    }

}
