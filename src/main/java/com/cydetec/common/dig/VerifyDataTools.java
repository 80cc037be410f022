/*
 * Checks that a parameter map carries non-empty projectId and eventId values, and reports the
 * outcome through a VerifyDataResult.
 */
package com.cydetec.common.dig;

import java.util.Map;

public class VerifyDataTools {

    /**
     * 校验传入的参数集合是否完整
     */
    public static void verifyData(Map<String, String> params, VerifyDataResult result) {
        // Both checks always run, so code is 1 if either key is missing or empty and 0 only when
        // both are present. For example, a map with projectId but no eventId yields code 1 and a
        // single message line about eventId.
        StringBuilder message = new StringBuilder();
        int code = 0;

        if (params.get("projectId") == null || params.get("projectId").isEmpty()) {
            code = 1;
            message.append(String.format("%s is need params, but the value is null !", "projectId"));
            message.append("\n");
        }

        if (params.get("eventId") == null || params.get("eventId").isEmpty()) {
            code = 1;
            message.append(String.format("%s is need params, but the value is null !", "eventId"));
            message.append("\n");
        }

        result.setCode(code);
        result.setMessage(message.toString());
    }
}
