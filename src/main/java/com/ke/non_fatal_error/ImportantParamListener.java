package com.ke.non_fatal_error;

/**
 * Registered by a page (FeedbackListenerManager) to add its important parameters, as JSON, to
 * feedback and error reports.
 */
public interface ImportantParamListener {
    String paramJson();
}
