package com.lansaren.dimensionplus.log;

import com.lansaren.android.log.RsEventUploaderHelper;

import java.util.Map;

/**
 * 埋点
 */
public class CommonEventUploaderHelper implements RsEventUploaderHelper {

    /**
     * 事件（空实现）
     */
    @Override
    public void onEvent(String eventId) {
    }

    /**
     * 带参数的事件（空实现）
     */
    @Override
    public void onEventWithParams(String eventId, Map<String, String> parameters) {
    }

}
