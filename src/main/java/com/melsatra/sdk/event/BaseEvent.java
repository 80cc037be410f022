/*
 * Base event holding an event id, which defaults to -1 until the constructor sets it, and an error
 * code that starts at 0.
 */
package com.melsatra.sdk.event;

public class BaseEvent {
    private int mEventId = -1;
    private int mErrorCode = 0;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
