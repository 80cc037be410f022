/*
 * Receives each event that RsEventUploader fans out, with or without a parameter map.
 */
package com.lansaren.android.log;

import java.util.Map;

public interface RsEventUploaderHelper {
    /**
     * 行为数据
     */
    void onEventWithParams(String eventId, Map<String, String> map);

    void onEvent(String eventId);
}
