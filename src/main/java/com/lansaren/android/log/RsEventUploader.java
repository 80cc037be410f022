/*
 * Fans events out to a process-wide list of helpers. A single instance is created on first use
 * through the nested holder class, and each dispatch call hands the event id to every registered
 * helper in the order they were added. The id is passed either alone or with a parameter map.
 * reportError first turns an error into a two-entry map and then dispatches it like any other
 * event.
 */
package com.lansaren.android.log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件点上报
 */
public class RsEventUploader {
    /**
     * Copy-on-write list: each dispatch loop iterates a snapshot, so a helper added during a
     * dispatch is first called on the next event.
     */
    public final List<RsEventUploaderHelper> listeners = new CopyOnWriteArrayList<>();

    private RsEventUploader() {
    }

    public static RsEventUploader getInstance() {
        return Holder.getInstance();
    }

    public static final class Holder {
        public static final RsEventUploader INSTANCE = new RsEventUploader();

        public static RsEventUploader getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 添加需要的工具类
     *
     * @param helper 工具类
     */
    public void addHelper(@NonNull RsEventUploaderHelper helper) {
        // Duplicates are not checked, so a helper added twice receives each event twice.
        listeners.add(helper);
    }

    /**
     * 发送带有参数的埋点
     *
     * @param eventId 事件id
     * @param params  参数
     */
    public final void dispatchEventWithParams(String eventId, Map<String, String> params) {
        for (RsEventUploaderHelper m : listeners) {
            m.onEventWithParams(eventId, params);
        }
    }

    /**
     * 发送埋点
     *
     * @param eventId 事件id
     */
    public final void dispatchEvent(String eventId) {
        for (RsEventUploaderHelper m : listeners) {
            m.onEvent(eventId);
        }
    }

    /**
     * 发送埋点
     *
     * @param eventId 事件id
     */
    public void reportEvent(String eventId) {
        dispatchEvent(eventId);

    }

    /**
     * 发送异常
     *
     * @param tag    事件id
     * @param result 错误数据
     */
    public void reportError(String tag, RsCustomerError result) {
        // A null result sends the event with an empty map; otherwise error code 5 is stored as the
        // string "5" under error_code.
        Map<String, String> mMap = new HashMap<>();
        if (result != null) {
            mMap.put("error_code", result.getErrorCode() + "");
            mMap.put("error_des", result.getErrorDesc());
        }
        dispatchEventWithParams(tag, mMap);
    }
}
