package com.ke.non_fatal_error.error;

import com.ke.non_fatal_error.error.model.ErrorRuleResponse;

/**
 * Result of fetching the server's reporting rules.
 */
public interface LimitRulesCallBack {

    void success(ErrorRuleResponse response);

    void error(Throwable throwable);
}
