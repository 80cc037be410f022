package com.cydetec.sdk.analytics.dependency;

/**
 * Receives each analytics event, as JSON, when it enters the event queue.
 */
public interface AnalyticsInputEventListener {
    void onInputEvent(String eventJson);
}
