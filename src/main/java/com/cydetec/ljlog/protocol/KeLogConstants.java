/*
 * Turns an A/B assignment map into an on/off decision for log submission, and holds a shared
 * message code.
 */
package com.cydetec.ljlog.protocol;

import java.util.Map;

public class KeLogConstants {
    private static String AB_KELOG_SWITCH_KEY = "ab-test-exp-970";
    private static String AB_KELOG_SWITCH_OPEN = "ab-test-exp-970-group-0";

    public static int KE_LOG_SEND_LOG_TO_MAIN = 2001;


    /**
     * 日志提交ab开关
     * @param abHashMap
     * @return
     */
    public static boolean openKeLogSwitch(Map<String, String> abHashMap) {
        // Returns true only when the map holds the experiment key with exactly the open-group
        // value; a null map, missing key, null value or any other group gives false.
        boolean swtich = false;
        if (abHashMap != null && abHashMap.containsKey(AB_KELOG_SWITCH_KEY)
                && abHashMap.get(AB_KELOG_SWITCH_KEY) != null
                && abHashMap.get(AB_KELOG_SWITCH_KEY).equals(AB_KELOG_SWITCH_OPEN)) {
            swtich = true;
        } else {
            swtich = false;
        }
        String logMessage = "openProxySecuritySwitch():" + swtich;
        return swtich;
    }
}
