/*
 * Reports a gather result as four strings: a code, a message, and a key and a type.
 */
package com.ke.riskplatform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GatherRiskDataCallBack {
    void onGathered(String code, String message, String key, String type);

    /**
     * Empty marker annotation with SOURCE retention, so it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IGatherRiskDataCallBackCode {
    }
}
