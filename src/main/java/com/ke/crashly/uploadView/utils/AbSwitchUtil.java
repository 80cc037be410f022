/*
 * Checks an experiment switch in a string map: true only when the map maps the key constant to
 * exactly the value constant, and false for a null map, an absent key or a null value.
 */
package com.ke.crashly.uploadView.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Map;

public class AbSwitchUtil {
    //开关的key
    private static final String AB_UPLOAD_SHARE_LOG_SWITCH_KEY = "ab-test-exp-954";
    //开关的值
    private static final String AB_UPLOAD_SHARE_LOG_SWITCH_VALUE = "ab-test-exp-954-group-0";

    public static boolean useUploadOrShareLog(Map<String, String> system) {
        AppMethodBeat.i(28312);
        boolean result = system != null && system.containsKey(AB_UPLOAD_SHARE_LOG_SWITCH_KEY)
                && system.get(AB_UPLOAD_SHARE_LOG_SWITCH_KEY) != null && system.get(AB_UPLOAD_SHARE_LOG_SWITCH_KEY).equals(AB_UPLOAD_SHARE_LOG_SWITCH_VALUE);
        AppMethodBeat.o(28312);
        return result;
    }
}
