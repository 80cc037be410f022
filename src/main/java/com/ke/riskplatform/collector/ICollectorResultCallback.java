/*
 * Callback that reports a collection result as an int code and a map of values.
 */
package com.ke.riskplatform.collector;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface ICollectorResultCallback {
    /**
     * SOURCE retention drops this annotation at compile time, so it only guides lint and IDE
     * checks and never restricts the int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ICollectorResultCallbackCode {
    }

    void onCollectResult(@ICollectorResultCallbackCode int code, Map<String, Object> result);
}
