// Stand-in for the carrier one-login SDK's JsonUtil (com.sdk.util), which no registry serves:
// serializes beans with Gson.
package com.sdk.util;

import com.google.gson.Gson;

public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
